package com.norvomex.call.record.fragment;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.client.AndroidSdk;
import com.norvomex.call.record.R;
import com.norvomex.call.record.adapter.CallRecordAdapter;
import com.norvomex.call.record.db.CallRecordDatabase;
import com.norvomex.call.record.dialog.RecordingPlaybackDialog;
import com.norvomex.call.record.model.CallRecord;
import com.norvomex.call.record.swipemenulistview.SwipeMenu;
import com.norvomex.call.record.swipemenulistview.SwipeMenuCreator;
import com.norvomex.call.record.swipemenulistview.SwipeMenuItem;
import com.norvomex.call.record.swipemenulistview.SwipeMenuListView;
import com.norvomex.call.record.util.CallUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import security.ivymobi.com.commonlib.AdConfig;
import security.ivymobi.com.commonlib.FiveStarView;

/**
 * Lists saved call recordings with swipe-to-delete, a long-press multi-delete mode, a playback
 * dialog, and a rating or native-ad header.
 */
public class RecordListFragment extends Fragment implements FiveStarView.OnViewClickListener {
    private View rootView;

    private SwipeMenuListView recordListView;
    private LinearLayout emptyView;
    private ImageView callButton;

    private View adHeaderView;
    private FiveStarView fiveStarView;

    private CallRecordAdapter recordAdapter;
    private CallRecordDatabase dbHelper;
    public RecordingPlaybackDialog playbackDialog;

    private ArrayList<CallRecord> records = new ArrayList<>();

    public boolean inDeleteMode = false;
    /**
     * Keyed by getFileName(), so records sharing a file name occupy one entry.
     */
    private Map<String, CallRecord> selectedRecords = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ivy_record_num_choose_fragment, container, false);

        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // read callRecords from DB
        loadRecords();

        // refresh UI
        refreshUi();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playbackDialog != null) {
            playbackDialog.dismiss();
        }
    }

    // Init all views and listeners
    private void initViews() {
        recordListView = (SwipeMenuListView) rootView.findViewById(R.id.ivy_record_record_list);
        emptyView = (LinearLayout) rootView.findViewById(R.id.ivy_record_layout_no_recorder);

        callButton = (ImageView) rootView.findViewById(R.id.ivy_record_main_fragment_btn_image);
        callButton.setOnClickListener(callClickListener);

        adHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.ivy_record_ad_head, null);
        fiveStarView = (FiveStarView) adHeaderView.findViewById(R.id.ivy_record_permanent_content);

        if (recordListView.getHeaderViewsCount() > 0) {
            recordListView.removeHeaderView(adHeaderView);
        }

        recordListView.addHeaderView(adHeaderView);

        recordAdapter = new CallRecordAdapter(getActivity(), records);
        recordListView.setAdapter(recordAdapter);

        recordListView.setMenuCreator(menuCreator);
        recordListView.setOnMenuItemClickListener(menuItemClickListener);

        recordAdapter.setOnItemActionListener(
                new CallRecordAdapter.OnItemActionListener() {
                    @Override
                    public void onItemLongClick(View view, int position, ViewGroup parent) {
                        if (!inDeleteMode) {
                            enterDeleteMode();
                        }
                    }

                    @Override
                    public void onItemClick(View view, int position, ViewGroup parent) {
                        if (inDeleteMode) {
                            toggleRecordSelection(position);
                        } else {
                            try {
                                // The adapter callback position is used directly as an index into
                                // records.
                                playRecord(RecordingPlaybackDialog.headLayout.CONTACT, records.get(position), view, position);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onItemButtonClick(final View view, final int position, ViewGroup parent) {
                        if (inDeleteMode) {
                            toggleRecordSelection(position);
                        } else {
                            try {
                                playRecord(RecordingPlaybackDialog.headLayout.PLAY, records.get(position), view, position);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );
    }

    /**
     * When the "comment_call_record_head" config is off, a native ad fills the header; when it is
     * on, the rating view is shown.
     */
    private void showRatingOrAd() {
        if (!AdConfig.isEnabled(getActivity(), "comment_call_record_head")) {
            loadNativeAd();
        } else {
            fiveStarView.setVisibility(View.VISIBLE);
            fiveStarView.setOnViewClickListener(this);
        }
    }

    private void loadNativeAd() {
        if (AndroidSdk.hasNativeAd("record_head", 2)) {
            View nativeAdView = AndroidSdk.peekNativeAdViewWithLayout("record_head", 2, R.layout.ivy_record_native_ad, null);
            if (nativeAdView != null && fiveStarView != null) {
                // An ad view still attached to an earlier parent cannot be added to another
                // ViewGroup; addView would throw IllegalStateException.
                ViewParent parent = nativeAdView.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeAllViews();
                }
                if (fiveStarView.getVisibility() == View.GONE) {
                    fiveStarView.setVisibility(View.VISIBLE);
                }
                fiveStarView.removeAllViews();
                fiveStarView.addView(nativeAdView);
            }
        }
    }

    private void loadRecords() {
        if (getActivity() == null) {
            return;
        }
        if (records != null) {
            records.clear();
        } else {
            records = new ArrayList<>();
        }
        SQLiteDatabase db = null;
        try {
            dbHelper = CallRecordDatabase.getInstance(getActivity());
            db = dbHelper.getWritableDatabase();
            // The reference is replaced by the query result; the clear above only empties the list
            // object held before.
            records = dbHelper.queryCallRecords(db, "record_list");

            // delete those items whose files are missing
            ArrayList<CallRecord> toDelete = new ArrayList<>();
            for (CallRecord record : records) {
                if (!(new File(record.filePath)).exists()) {
                    toDelete.add(record);
                }
            }

            // delete them all at once
            for (CallRecord record : toDelete) {
                records.remove(record);
                deleteRecord(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
            // This runs even after a failed query. The rating or ad header appears only with two
            // or more records.
            if (records.size() > 1) {
                showRatingOrAd();
            }
        }
    }

    /**
     * In delete mode this calls exitDeleteMode, which clears the flag and calls back here once.
     * The second pass then only resets the call icon.
     */
    private void refreshUi() {
        if (callButton != null) {
            if (inDeleteMode) {
                exitDeleteMode();
            } else {
                callButton.setImageResource(R.drawable.ivy_record_btn_call);
            }
        }

        if (records != null && records.size() > 0) {
            if (recordListView != null) {
                recordListView.setVisibility(View.VISIBLE);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            if (recordAdapter != null) {
                // The adapter is handed the current list because loadRecords may have swapped the
                // reference.
                recordAdapter.setRecords(records);
            }
        } else {
            if (recordListView != null) {
                recordListView.setVisibility(View.GONE);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    // show the playback dialog for a record
    private void playRecord(RecordingPlaybackDialog.headLayout layout, final CallRecord record, View view, int position) {
        if (getActivity() == null) {
            return;
        }
        RecordingPlaybackDialog.PlaybackController controller = new RecordingPlaybackDialog.PlaybackController(getActivity());

        playbackDialog = controller.create(record);
        playbackDialog.show();

        final ImageView itemButton = (ImageView) view.findViewById(R.id.ivy_record_main_fragment_list_item_btn_image);
        controller.setListener(new RecordingPlaybackDialog.PlaybackController.PlaybackListener() {
            @Override
            public void onPlayStart() {
                if (itemButton != null) {
                    itemButton.setImageResource(R.drawable.ivy_record_stop_radio);
                }
            }

            @Override
            public void onPause() {
                if (itemButton != null) {
                    itemButton.setImageResource(R.drawable.ivy_record_btn_start_radio);
                }
            }

            @Override
            public void onStop() {
                if (itemButton != null) {
                    itemButton.setImageResource(R.drawable.ivy_record_btn_start_radio);
                }
            }

            @Override
            public void onDelete() {
                try {
                    if (record != null) {
                        deleteRecord(record);
                        records.remove(record);
                        refreshUi();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRatingDone() {
                if (fiveStarView != null) {
                    fiveStarView.removeAllViews();
                    fiveStarView.setVisibility(View.GONE);
                }
                loadNativeAd();
            }
        });
        // The same dialog serves both entry points: CONTACT for a row tap, PLAY for the item
        // button.
        controller.switchLayout(layout);
    }

    public void selectAllForDelete(){
        // Does nothing when there are no records, so delete mode is never entered on an empty
        // list.
        if (records.size() > 0){
            inDeleteMode = true;
            if (selectedRecords != null) {
                selectedRecords.clear();
            }
            if (records != null) {
                for (CallRecord callRecord : records) {
                    String name = callRecord.getFileName();
                    selectedRecords.put(name, callRecord);
                }
                callButton.setVisibility(View.VISIBLE);
                callButton.setImageResource(R.drawable.ivy_record_delete);
                recordAdapter.setSelection(selectedRecords, true);
            }
        }
    }

    // You can delete the records manually in this mode
    private void enterDeleteMode() { // entering delete mode while holding a Record Item
        inDeleteMode = true;
        if (selectedRecords != null) {
            selectedRecords.clear();
        }
        callButton.setVisibility(View.VISIBLE);
        callButton.setImageResource(R.drawable.ivy_record_delete);
        recordAdapter.setSelection(selectedRecords, true);
    }

    public void exitDeleteMode() {
        // The flag is cleared before refreshUi so refreshUi does not call back into this method.
        inDeleteMode = false;
        if (selectedRecords != null) {
            selectedRecords.clear();
        }
        refreshUi();
        if (callButton != null) {
            callButton.setImageResource(R.drawable.ivy_record_btn_call);
        }
        if (recordAdapter != null) {
            recordAdapter.setSelection(selectedRecords, false);
        }
    }

    private void toggleRecordSelection(int position) {
        // The key is getFileName(), the same key selectAllForDelete uses, so toggling matches
        // entries it added.
        String filePath = records.get(position).getFileName();
        if (selectedRecords.containsKey(filePath)) {
            selectedRecords.remove(filePath);
        } else {
            selectedRecords.put(filePath, records.get(position));
        }

        // notify changed
        recordAdapter.setSelection(selectedRecords, true);
    }

    // delete the stored file of a record, and delete it from DB
    private void deleteRecord(CallRecord record) {
        if (record == null) {
            return;
        }

        // A failed file delete does not stop the database row, matched by filePath, from being
        // removed.
        File file = new File(record.filePath);
        try {
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getActivity() != null) {
            if (dbHelper == null) {
                dbHelper = CallRecordDatabase.getInstance(getActivity());
            }
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            dbHelper.deleteCallRecord(db, "record_list", record.filePath);
        }
    }

    // Call Button under CallRecordFragment
    private View.OnClickListener callClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (inDeleteMode) {
                if (selectedRecords != null) {
                    if (selectedRecords.size() > 0) {
                        // Keys are copied to an array before deleting. records.remove(Object)
                        // drops the first equal element.
                        Object[] deletePaths = selectedRecords.keySet().toArray();
                        for (int i = 0; i < deletePaths.length; i++) {
                            deleteRecord(selectedRecords.get(deletePaths[i]));
                            records.remove(selectedRecords.get(deletePaths[i]));
                        }
                    }
                    // exitDeleteMode clears the selection even when nothing was chosen, so
                    // pressing the button with no selection just leaves delete mode.
                    exitDeleteMode();
                    refreshUi();
                }
            } else {
                try {
                    callButton.setImageResource(R.drawable.ivy_record_btn_call);
                    // "tel:" with no number opens the dialer empty. The new-task flag lets it
                    // start as its own task.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private SwipeMenuCreator menuCreator =
            new SwipeMenuCreator() {

                @Override
                public void create(SwipeMenu menu) {
                    SwipeMenuItem deleteItem =
                            new SwipeMenuItem(
                                    getActivity());
                    deleteItem.setBackground(R.color.ivy_record_list_slide_right_back);

                    deleteItem.setWidth(CallUtils.dpToPx(getActivity(), 90));

                    deleteItem.setIcon(R.drawable.ivy_record_btn_delete);

                    menu.addMenuItem(deleteItem);
                }
            };

    // Delete one or many Recorded Items
    private SwipeMenuListView.OnMenuItemClickListener menuItemClickListener =
            new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // Swipe delete is ignored while in delete mode. Otherwise the file and row go
                    // first, then the list entry by index.
                    if (!inDeleteMode){
                        deleteRecord(records.get(position));
                        records.remove(position);
                        recordAdapter.notifyDataSetChanged();
                        refreshUi(); // Check if delete the only recorder
                    }
                    return false;
                }
            };

    /**
     * All three rating callbacks hide the rating view and try to show a native ad in its place;
     * onRateClick also opens a link built from the package name.
     */
    @Override
    public void onCloseClick(FiveStarView view) {
        fiveStarView.removeAllViews();
        fiveStarView.setVisibility(View.GONE);
        loadNativeAd();
    }

    @Override
    public void onRateClick(FiveStarView view) {
        fiveStarView.removeAllViews();
        fiveStarView.setVisibility(View.GONE);
        loadNativeAd();
        CallUtils.openUrl(getActivity(), getActivity().getPackageName());
    }

    @Override
    public void onLaterClick(FiveStarView view) {
        fiveStarView.removeAllViews();
        fiveStarView.setVisibility(View.GONE);
        loadNativeAd();
    }
}
