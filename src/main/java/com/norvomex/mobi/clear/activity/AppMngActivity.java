/*
 * Shows installed apps taken from a scan result, lets the user tick apps to uninstall, and filters
 * the list by label. onCreate reads the shared scan list and total size, then a background thread
 * feeds items into the adapter one at a time through the main-thread Handler. The confirm button
 * opens one system uninstall dialog per checked item and records those items in appsFiles. A
 * package-removed receiver, registered in onCreate and unregistered in onDestroy, matches removed
 * packages against appsFiles to update the count, the size and the rows. The search icon flips
 * between the normal bar and a search field with a two-step rotation, and swaps the adapter
 * between the full list and a filtered one.
 */
package com.norvomex.mobi.clear.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.norvomex.mobi.clear.R;
import com.norvomex.mobi.clear.adapter.AppListAdapter;
import com.norvomex.mobi.clear.d.FileInfo;
import com.norvomex.mobi.clear.e.SizeFormatter;

import java.util.ArrayList;
import java.util.List;

import security.ivymobi.com.commonlib.BaseActivity;

public class AppMngActivity extends BaseActivity {
    TextView appNumView, appAllSizeView, titleView;
    EditText searchEditText;
    ListView listView;
    AppListAdapter adapter;
    /**
     * Full app list. loadAppData replaces it with the scan service's list, so the adapter and the
     * filter both read that same list object.
     */
    private ArrayList<FileInfo> apps;
    /**
     * totalSize starts at the scanned total and shrinks by each uninstalled app's size, while
     * freedSize grows by the same amount.
     */
    long totalSize, freedSize;
    int appCount;
    Handler handler;
    LinearLayout notificationLayout;
    MyReceiver receiver;
    IntentFilter intentFilter;
    /**
     * Items sent to the uninstall dialog on the latest confirm tap; the receiver only reacts to
     * packages in this list.
     */
    List<FileInfo> appsFiles;
    private boolean searchMode;
    View backView;
    Button confirmButton;
    ImageButton clearButton;
    ImageView settingImage;
    /**
     * Reused result list for the search filter; the adapter holds it directly while searching.
     */
    private ArrayList<FileInfo> searchedApps;

    private void initViews(){
        appNumView = (TextView) findViewById(R.id.app_num);
        appAllSizeView = (TextView) findViewById(R.id.app_all_size);
        listView = (ListView) findViewById(R.id.listview);
        backView = findViewById(R.id.iv_backg);
        confirmButton = (Button) findViewById(R.id.bt_queren);
        titleView = (TextView) findViewById(R.id.tv_title);
        notificationLayout = (LinearLayout) findViewById(R.id.tongzhi);
        settingImage = (ImageView) findViewById(R.id.iv_setting);
        clearButton = (ImageButton) findViewById(R.id.clear);
        searchEditText = (EditText) findViewById(R.id.search_edit_text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_mng);
        AndroidSdk.track("应用管理界面启动次数", "", "", 1);
        initViews();
        handler = new Handler();

        settingImage.setImageResource(R.drawable.sousuo);
        settingImage.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams layoutParams = notificationLayout.getLayoutParams();
        // Sets the placeholder layout's height to the status bar height so the content starts
        // below it.
        layoutParams.height = getStatusBarHeight(this);
        notificationLayout.setLayoutParams(layoutParams);

        String title = getIntent().getStringExtra("title");
        titleView.setText(title);

        appsFiles = new ArrayList<FileInfo>();

        apps = new ArrayList<FileInfo>();
        searchedApps = new ArrayList<FileInfo>();

        adapter = new AppListAdapter(this);
        listView.setAdapter(adapter);
        loadAppData();
        bindClickListeners();

        receiver = new MyReceiver();
        // Package removals are broadcast with a package: data URI, so the filter also needs the
        // package scheme, or no removal would match.
        intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        System.out.println(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        registerReceiver(receiver, intentFilter);
    }

    private void loadAppData() {
        apps = SaomiaoService.appItems;
        totalSize = SaomiaoService.appSize;
        // The count and size text are set at once from the scan, while the rows appear gradually
        // in startIconLoading.
        appCount = apps.size();
        appNumView.setText(getString(R.string.app_mng_num, appCount+""));
        appAllSizeView.setText(getString(R.string.app_mng_all_size, SizeFormatter.formatSize(totalSize)));
        startIconLoading();
    }

    // 在约1.5秒内逐个把扫描到的应用插入列表头部
    private void startIconLoading() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The body only runs when the list is non-empty, so the divisor below is never
                // zero. With 10 apps each step sleeps 1500/10 = 150 ms; with more than 1500 apps,
                // integer division gives 0 and there is no pause.
                for (int i = 0; i < apps.size(); i++) {
                    try {
                        Thread.sleep(1500/apps.size());
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    final int index = i;
                    // Adapter changes must happen on the main thread, so each insertion is posted
                    // to the Handler created in onCreate.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // Inserting each item at position 0 leaves the list in reverse
                                // scan order, so the last scanned app ends up on top.
                                adapter.insert(0, apps.get(index));
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                            }

                        }
                    });
                }
            }
        }).start();
    }

    private void bindClickListeners() {
        backView.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        settingImage.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Both the back arrow and the title close the screen; the search icon and the clear
            // button both toggle search.
            if (id == R.id.iv_backg || id == R.id.tv_title) {
                onBackPressed();
            } else if (id == R.id.bt_queren) {
                uninstallSelected();
            } else if (id == R.id.iv_setting || id == R.id.clear) {
                toggleSearchMode();
            }
        }
    };

    private void uninstallSelected() {
        // Cleared first so that a new confirm tap only tracks the apps checked now.
        appsFiles.clear();
        List<FileInfo> items = adapter.getItems();
        for (FileInfo fileInfo : items) {
            if (fileInfo.checked) {
                appsFiles.add(fileInfo);
                // One system delete dialog is started per checked app, so ticking three apps opens
                // three dialogs in turn.
                Intent intent = new Intent(Intent.ACTION_DELETE);
                intent.setData(Uri.parse("package:" + fileInfo.packageName));
                startActivity(intent);
            }
        }
    }

    // 开启搜素
    private void toggleSearchMode() {
        final View container = findViewById(R.id.search_container);
        final View bar = findViewById(R.id.normal_bar);

        View hideView;
        final View showView;
        // Whichever of the two bars is currently gone is the one to reveal.
        if (container.getVisibility() == View.GONE) {
            hideView = bar;
            showView = container;
        } else {
            hideView = container;
            showView = bar;
        }
        // The new view turns in from -90 degrees to face the user. It only starts after the old
        // view has turned away to 90 degrees, so the full flip takes about one second.
        final ObjectAnimator showAnimator = ObjectAnimator.ofFloat(showView, "rotationY", -90, 0);
        showAnimator.setDuration(500);
        showAnimator.setInterpolator(new LinearInterpolator());

        ObjectAnimator animator = ObjectAnimator.ofFloat(hideView, "rotationY", 0, 90);
        animator.setDuration(500);
        animator.setInterpolator(new LinearInterpolator());
        final View finalHideView = hideView;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility is swapped at the midpoint, when the old view is edge-on and cannot
                // be seen.
                finalHideView.setVisibility(View.GONE);
                showView.setVisibility(View.VISIBLE);
                if (searchMode) {// 完成搜索模式，点击图标返回原列表
                    // Leaving search puts the full list back into the adapter.
                    adapter.setItems(apps);
                    adapter.notifyDataSetChanged();
                    searchMode = false;
                } else {// 准备搜索，输入绑定监听，改变搜素模式
                    // Emptying the field before attaching the watcher means this new watcher only
                    // sees text typed afterwards.
                    searchEditText.setText("");
                    searchEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            filterApps(s.toString());
                        }
                    });
                    searchMode = true;
                }
                showAnimator.start();
            }
        });
        animator.start();
    }

    // 过滤搜索的内容
    private void filterApps(String content) {
        searchedApps.clear();
        List<FileInfo> items = apps;
        for (FileInfo fileInfo : items) {
            // Matching is a plain substring test on the label, so it is case-sensitive; an empty
            // query matches every app.
            if (fileInfo.label.contains(content)) {
                searchedApps.add(fileInfo);
            }
        }
        // The adapter now shows searchedApps, which is cleared and refilled in place on each text
        // change.
        adapter.setItems(searchedApps);
        adapter.notifyDataSetChanged();
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For a data URI such as package:com.example.app, the scheme-specific part is
            // com.example.app.
            String pkg = intent.getData().getSchemeSpecificPart();
            List<FileInfo> items = appsFiles;
            for (FileInfo fileInfo : items) {
                // Each match lowers the shown count by one, subtracts that app's size from the
                // total and removes its row.
                if (fileInfo.packageName.equals(pkg)) {
                    appCount--;
                    appNumView.setText(getString(R.string.app_mng_num, appCount+""));
                    totalSize -= fileInfo.size;
                    freedSize += fileInfo.size;
                    appAllSizeView.setText(getString(R.string.app_mng_all_size, SizeFormatter.formatSize(totalSize)));
                    adapter.remove(fileInfo);
                    adapter.notifyDataSetChanged();
                    AndroidSdk.track("应用管理页面", "卸载成功","",1);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidSdk.onResumeWithoutTransition(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate so the receiver does not stay registered after
        // the screen is gone.
        unregisterReceiver(receiver);
    }
}
