/*
 * Hosts the call-record screens and swaps a record-list fragment and a contacts fragment inside a
 * single frame, tracking which one is shown in currentTab ("main" or "contacts"). onCreate starts
 * AndroidSdk, checks permissions (which may start contact loading on a background thread), then
 * builds the toolbar and shows the list. The loading thread syncs contacts into the app database
 * and fills the "select" table only the first time. The Back key and the title view both go
 * through onKeyDown, which first returns to the list, then leaves delete mode, closes playback,
 * and finally finishes. onResume warns when the record folder holds more than 100 entries.
 */
package com.norvomex.call.record;

import android.Manifest;
import android.app.Instrumentation;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.client.AndroidSdk;
import com.norvomex.call.record.db.CallRecordDatabase;
import com.norvomex.call.record.fragment.ContactsFragment;
import com.norvomex.call.record.fragment.RecordListFragment;
import com.norvomex.call.record.model.StringPair;
import com.norvomex.call.record.util.ContactSyncer;
import com.norvomex.util.PrefsUtil;

import java.io.File;
import java.util.List;

public class CallRecordActivity extends FragmentActivity {

    private Toolbar toolbar;

    private TextView titleView;

    private RecordListFragment mainFragment;
    private ContactsFragment contactsFragment;

    /**
     * Null until initViews runs; onKeyDown treats every value other than "main" as "go back to the
     * list".
     */
    private String currentTab;

    /**
     * On M and above, contacts load from the permission result callback, or at once when the
     * permissions were already granted. Below M, permissions are granted at install, so loading
     * starts at once.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean readContacts = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
            boolean audio = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

            if (!readContacts || !audio) {
                //申请响应的权限
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO}
                        , 1);
            } else {
                loadContacts();
            }
        } else {
            loadContacts();
        }
    }

    /**
     * Loading is started whatever the user chose and without checking requestCode; loadTask
     * re-checks READ_CONTACTS itself, so a denial makes it do nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        loadContacts();
    }

    private void loadContacts() {
        // Each call starts a new thread, because the sync and the database work must stay off the
        // main thread.
        new Thread(loadTask).start();
    }

    /**
     * Syncs contacts into the database, then reads the contacts table. The select table is created
     * and filled only when it does not exist yet. For example, a first run with 3 contacts copies
     * 3 rows, and contacts added later are not copied by this task. Any failure is printed, and
     * the database is closed in finally even after an exception.
     */
    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            if (ContextCompat.checkSelfPermission(CallRecordActivity.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                SQLiteDatabase db = null;
                try {
                    new ContactSyncer().syncContacts(CallRecordActivity.this);
                    CallRecordDatabase util = CallRecordDatabase.getInstance(CallRecordActivity.this);
                    db = util.getWritableDatabase();

                    List<StringPair> contacts = util.queryContacts(db, "contacts_table_name");
                    if (!util.tableExists(db, "select_table_name")) {
                        util.createContactTable(db, "select_table_name");
                        for (StringPair pair : contacts) {
                            util.insertContact(db, "select_table_name", pair);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
            }
        }
    };

    /**
     * Back is handled one step at a time, and each handled step returns true so the key is
     * consumed. Order: a non-main tab goes back to the list; on the list, delete mode is left
     * first, then an open playback dialog is closed, and only then does the activity finish. With
     * no list fragment, Back is not consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!TextUtils.equals(currentTab, "main")) {
                showMain();
            } else if (mainFragment != null) {
                if (mainFragment.inDeleteMode) {
                    mainFragment.exitDeleteMode();
                } else if (mainFragment.playbackDialog != null && mainFragment.playbackDialog.isShowing()) {
                    mainFragment.playbackDialog.dismiss();
                } else {
                    finish();
                }
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.ivy_record_main_pager_toolbar);
        toolbar.setPopupTheme(R.style.PopupMenu);
        toolbar.setTitle("");

        titleView = (TextView) findViewById(R.id.back);

        // Sends a real Back key event so the title click takes the same path as onKeyDown. This
        // runs on a new thread because Instrumentation.sendKeyDownUpSync blocks and cannot be
        // called on the main thread; failures are only logged.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            //sendKeyDownUpSync 会阻塞
                            Instrumentation inst = new Instrumentation();
                            inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                        } catch (Exception e) {
                            Log.e("rqy", e.toString());
                        }
                    }
                }.start();
            }
        });

        toolbar.inflateMenu(R.menu.ivy_record_main_menu);
        toolbar.setOnMenuItemClickListener(menuListener);

        // The list is shown directly here, not through showMain, so menu item visibility stays as
        // the menu resource defines it until the first showMain or showContacts.
        mainFragment = new RecordListFragment();

        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.ivy_record_main_framelayout, mainFragment);
        t.commit();
        currentTab = "main";

    }

    /**
     * The "choose" icon is picked from the stored "check_state" preference (default true), read
     * before the contacts fragment toggles its selection. A stored true shows the open-all icon;
     * false shows the close-all icon. Returning false leaves the click open to other handling.
     */
    private Toolbar.OnMenuItemClickListener menuListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int id = item.getItemId();
            if (id == R.id.ivy_record_menu_btn_contacts) {
                currentTab = "contacts";
                showContacts();
            } else if (id == R.id.ivy_record_menu_btn_all_select) {
                if (mainFragment != null) {
                    mainFragment.selectAllForDelete();
                }
            } else if (id == R.id.ivy_record_menu_btn_choose) {
                boolean checkAll = (Boolean) PrefsUtil.getValue(CallRecordActivity.this, "_share_fill_", "check_state", true);
                if (checkAll) {
                    toolbar.getMenu().findItem(R.id.ivy_record_menu_btn_choose).setIcon(R.drawable.ivy_record_btn_open_all);
                } else {
                    toolbar.getMenu().findItem(R.id.ivy_record_menu_btn_choose).setIcon(R.drawable.ivy_record_btn_close_all);
                }
                if (contactsFragment != null) {
                    contactsFragment.toggleSelectAll();
                }
            }
            return false;
        }
    };

    /**
     * Shows the contacts menu item set and hides the list items. A new ContactsFragment is built
     * on every visit, so its earlier view state is not reused. The navigation icon goes back to
     * the list.
     */
    private void showContacts() {
        titleView.setText(R.string.ivy_record_menu_contacts);
        toolbar.getMenu().findItem(R.id.ivy_record_menu_btn_choose).setVisible(true);
        toolbar.getMenu().findItem(R.id.ivy_record_menu_btn_contacts).setVisible(false);
        toolbar.getMenu().findItem(R.id.ivy_record_menu_btn_all_select).setVisible(false);

        toolbar.setNavigationOnClickListener(backListener);
        contactsFragment = new ContactsFragment();

        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.ivy_record_main_framelayout, contactsFragment);
        t.commit();
        currentTab = "contacts";
    }

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showMain();
        }
    };

    /**
     * Restores the list menu items and reuses the existing list fragment if there is one.
     * commitAllowingStateLoss avoids an exception when this runs from a key event after the
     * activity state was saved. Delete mode is reset on every return to the list.
     */
    private void showMain() {
        titleView.setText(R.string.ivy_record_setting_item_two);
        toolbar.getMenu().findItem(R.id.ivy_record_menu_btn_choose).setVisible(false);
        toolbar.getMenu().findItem(R.id.ivy_record_menu_btn_contacts).setVisible(true);
        toolbar.getMenu().findItem(R.id.ivy_record_menu_btn_all_select).setVisible(true);

        if (mainFragment == null) {
            mainFragment = new RecordListFragment();
        }

        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.ivy_record_main_framelayout, mainFragment);
        t.commitAllowingStateLoss();
        currentTab = "main";
        mainFragment.exitDeleteMode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // AndroidSdk is started before anything else here, including the tracking call below.
        AndroidSdk.onCreate(CallRecordActivity.this, new AndroidSdk.Builder());

        setContentView(R.layout.ivy_record_activity_start);

        // Runs before initViews; any loading thread it starts uses only the context and the
        // database, not the views.
        checkPermissions();

        AndroidSdk.track("通话录音主界面", "", "", 1);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AndroidSdk.onResume(CallRecordActivity.this);
        // 判断SD卡是否可用，可用记录文件条数，warning
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdCardDir = Environment.getExternalStorageDirectory();
            File recordDir = new File(sdCardDir, "/PhoneRecord/");
            if (recordDir.exists()) {
                File[] files = recordDir.listFiles();
                if (files != null && files.length > 100) {
                    Toast.makeText(CallRecordActivity.this, R.string.ivy_record_storage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
