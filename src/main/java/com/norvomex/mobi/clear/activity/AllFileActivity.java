/*
 * Shows the results of a scan held in SaomiaoService's static sizes and item lists, then clears
 * the chosen items on request. onCreate binds views and sets up adapters and spinning icons, then
 * showScanResults sums the total and posts timed handler tasks (800 to 1300 ms) that fill each
 * category list. Meanwhile two background threads drive a rising size counter and a path ticker
 * through runOnUiThread. The last task either opens SuccessActivity at once when the total is zero
 * or arms the confirm button with clearClickListener. A tap removes checked items through
 * SaomiaoService, then startClearing animates their removal before opening SuccessActivity, whose
 * result code 1 makes this activity finish with result 2.
 */
package com.norvomex.mobi.clear.activity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.norvomex.mobi.clear.R;
import com.norvomex.mobi.clear.adapter.FileListAdapter;
import com.norvomex.mobi.clear.d.FileInfo;
import com.norvomex.mobi.clear.e.SizeFormatter;
import com.norvomex.mobi.clear.view.ListViewForScrollView;
import com.norvomex.mobi.clear.view.MyScrollView;

import java.util.ArrayList;
import java.util.List;

import security.ivymobi.com.commonlib.BaseActivity;

public class AllFileActivity extends BaseActivity {

    /**
     * Parent of the six category layouts; showScanResults moves an empty category to the end of
     * it.
     */
    LinearLayout allLayout;
    LinearLayout ramLayout;
    LinearLayout dataLayout;
    LinearLayout logLayout;
    LinearLayout unloadLayout;
    LinearLayout apkLayout;
    LinearLayout cacheLayout;

    /**
     * 通知栏
     */
    LinearLayout notificationLayout;

    /**
     * 返回按钮标题栏
     */
    RelativeLayout titleLayout;

    /**
     * 标题文字
     */
    TextView titleText;


    /**
     * 缓存文件list
     */
    ListViewForScrollView cacheList;

    /**
     * 安装包文件List
     */
    ListViewForScrollView apkList;

    /**
     * 卸载软件list
     */
    ListViewForScrollView unloadList;

    /**
     * 日志文件list
     */
    ListViewForScrollView logList;

    /**
     * 残留文件list
     */
    ListViewForScrollView dataList;

    /**
     * 内存占用List
     */
    ListViewForScrollView ramList;

    /**
     * 各数据类型大小TextView
     */
    TextView cacheSizeText;
    TextView apkSizeText;
    TextView unloadSizeText;
    TextView logSizeText;
    TextView dataSizeText;
    TextView ramSizeText;

    /**
     * 总清理大小
     */
    TextView totalSizeText;

    /**
     * 单位Text
     */
    TextView unitText;

    /**
     * Hidden until the scan ends with something to clear, then shown beside the armed clear
     * button.
     */
    TextView speedTipText;

    /**
     * 確定按钮，默认正在扫描
     */
    Button confirmButton;


    /**
     * 进度图标
     */
    ImageView cacheProgress;
    ImageView apkProgress;
    ImageView unloadProgress;
    ImageView logProgress;
    ImageView dataProgress;
    ImageView ramProgress;

    /**
     * 滚动条
     */
    MyScrollView clearScroll;

    /**
     * Created in onCreate on the main thread, so the delayed tasks in showScanResults run on the
     * UI thread.
     */
    Handler handler;

    int flag;

    FileListAdapter cacheAdapter;
    FileListAdapter apkAdapter;
    FileListAdapter unloadAdapter;
    FileListAdapter logAdapter;
    FileListAdapter dataAdapter;
    FileListAdapter ramAdapter;
    /**
     * Not attached to any list until startClearing, which fills it from allItems and binds it to
     * clearListView.
     */
    FileListAdapter clearListAdapter;

    /**
     * Fed by the startPathTicker thread while results load, and hidden once the clear button is
     * armed.
     */
    TextView pathText;

    /**
     * 标题背景颜色
     */
    LinearLayout titleBackLayout;

    /**
     * 是否尚未变色 面板一
     */
    boolean firstTintPending = true;

    /**
     * 是否尚未变色  面板二
     */
    boolean secondTintPending = true;

    /**
     * 窗口上面的清理 ListView
     */
    ListView clearListView;

    /**
     * 阴影图片
     */
    ImageView shadowImage;

    /**
     * 清理项目总大小
     */
    long clearedSize;

    /**
     * 清理项目总大小，不含内存
     */
    long fileClearedSize;

    /**
     * 内存清理项目总大小
     */
    long ramClearedSize;

    /**
     * 内存清理项目个数
     */
    int ramClearedCount;

    /**
     * 待清理项目总大小
     */
    long totalSize;

    /**
     * Created in initAdapters and filled by clearClickListener with every item it clears;
     * startClearing replays it as the shrinking list.
     */
    List<FileInfo> allItems;

    /**
     * Only attached to confirmButton after the last scan task finds a non-zero total, so it cannot
     * run before every adapter is filled.
     */
    View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            synchronized (v) {
                // Detaching the listener first means a second tap cannot add the same sizes again
                // or repeat the removals.
                confirmButton.setOnClickListener(null);
                // Cache items are summed without a checked test, because clearSystemCache below
                // clears the system cache as a whole.
                List<FileInfo> itemList = cacheAdapter.getItems();
                // The service's cache list is what also filled cacheAdapter at the 1000 ms task,
                // so the animated list shows the same cache entries.
                allItems.addAll(SaomiaoService.cacheItems);
                for (FileInfo item : itemList) {
                    clearedSize += item.size;
                    fileClearedSize += item.size ;
                }

                SaomiaoService.clearSystemCache(AllFileActivity.this);

                itemList = apkAdapter.getItems();
                for (FileInfo item : itemList) {
                    if (item.checked) {
                        clearedSize += item.size;
                        fileClearedSize += item.size;
                        SaomiaoService.removeApkFile(item);
                        allItems.add(item);
                    }
                }

                itemList = unloadAdapter.getItems();
                for (FileInfo item : itemList) {
                    if (item.checked) {
                        clearedSize += item.size;
                        fileClearedSize += item.size;
                        SaomiaoService.removeLeftover(item);
                        allItems.add(item);
                    }
                }

                itemList = logAdapter.getItems();
                for (FileInfo item : itemList) {
                    if (item.checked) {
                        clearedSize += item.size;
                        fileClearedSize += item.size;
                        SaomiaoService.removeLog(item);
                        allItems.add(item);
                    }
                }

                itemList = dataAdapter.getItems();
                for (FileInfo item : itemList) {
                    if (item.checked) {
                        clearedSize += item.size;
                        fileClearedSize += item.size;
                        SaomiaoService.removeData(item);
                        allItems.add(item);
                    }
                }

                itemList = ramAdapter.getItems();
                // RAM items add to clearedSize and ramClearedSize but not to fileClearedSize, so
                // fileClearedSize is the file-only share of the total.
                for (FileInfo item : itemList) {
                    if (item.checked) {
                        clearedSize += item.size;
                        ramClearedSize += item.size;
                        ramClearedCount ++;
                        SaomiaoService.killProcess(item);
                        allItems.add(item);
                    }
                }

                // What is left is the size of the unchecked items; e.g. 300 MB scanned with 250 MB
                // cleared leaves 50 MB on the counter.
                totalSize = totalSize - clearedSize;

                /**
                 * 显示结果
                 */
                totalSizeText.setText(SizeFormatter.formatSizeValue(totalSize));
                // formatSizeValue supplies only the number, so the unit is picked here by binary
                // thresholds; e.g. 52,428,800 bytes is at least 1,048,576 and below 1,073,741,824,
                // giving "MB".
                if (totalSize < 1024) {
                    unitText.setText("B");
                } else if (totalSize < 1024 * 1024) {
                    unitText.setText("KB");
                } else if (totalSize < 1024 * 1024 * 1024) {
                    unitText.setText("MB");
                } else {
                    unitText.setText("GB");
                }

                // The fade starts from the current title colour, which updateBackgroundTint may
                // have changed; a background that is not a ColorDrawable starts from the fixed
                // orange value instead.
                Drawable drawable = titleBackLayout.getBackground();
                int color = 0xFFFF8528;
                if (drawable instanceof ColorDrawable) {
                    ColorDrawable colorDrawable = (ColorDrawable) drawable;
                    color = colorDrawable.getColor();
                }
                ValueAnimator animator = ObjectAnimator.ofInt(titleBackLayout, "backgroundColor", color, getResources().getColor(R.color.clear1));
                animator.setDuration(2000);
                animator.setRepeatCount(0);
                // ArgbEvaluator blends each colour channel separately; plain int interpolation
                // would pass through unrelated colours.
                animator.setEvaluator(new ArgbEvaluator());
                animator.start();;

                // Runs after all sizes and removals above, so startClearing and the bundle it
                // builds see the final totals and the complete allItems.
                startClearing();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_all_file);
        // Must come first, since every later step and every posted task uses the bound fields.
        bindViews();
        handler = new Handler();
        flag = 0;

        // Sizes the top spacer view to the status bar height.
        ViewGroup.LayoutParams params = notificationLayout.getLayoutParams();
        params.height = getStatusBarHeight(this);
        notificationLayout.setLayoutParams(params);

        //返回按钮标题栏
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //设置标题栏
        Intent intent = getIntent();
        // The title comes from the launching intent's "title" extra.
        titleText.setText(intent.getStringExtra("title"));
        // The button reads as scanning and has no click listener until the 1300 ms task in
        // showScanResults.
        confirmButton.setText(R.string.main_ing);

        // Must precede showScanResults, whose posted tasks call the adapters and whose click path
        // relies on allItems existing.
        initAdapters();
        showScanResults();
    }



    /**
     * Casts each view from the layout by id; a wrong cast or missing id fails here rather than
     * later.
     */
    private void bindViews() {
        allLayout = (LinearLayout) findView(R.id.ll_all);

        ramLayout = (LinearLayout) findView(R.id.ll_ram);
        dataLayout = (LinearLayout) findView(R.id.ll_data);
        logLayout = (LinearLayout) findView(R.id.ll_log);
        unloadLayout = (LinearLayout) findView(R.id.ll_unload_c);
        apkLayout = (LinearLayout) findView(R.id.ll_apk_file);
        cacheLayout = (LinearLayout) findView(R.id.ll_cache);

        cacheProgress = (ImageView) findView(R.id.cache_pro);
        apkProgress = (ImageView) findView(R.id.apk_pro);
        unloadProgress = (ImageView) findView(R.id.unload_pro);
        logProgress = (ImageView) findView(R.id.log_pro);
        dataProgress = (ImageView) findView(R.id.data_pro);
        ramProgress = (ImageView) findView(R.id.ram_pro);

        titleLayout = (RelativeLayout) findView(R.id.rl_title);
        notificationLayout =(LinearLayout) findView(R.id.tongzhi);
        titleText = (TextView) findView(R.id.tv_title);
        cacheList = (ListViewForScrollView) findView(R.id.app_cache);
        apkList = (ListViewForScrollView) findView(R.id.app_apk_file);
        unloadList = (ListViewForScrollView) findView(R.id.app_unload_c);
        logList = (ListViewForScrollView) findView(R.id.app_log);
        dataList = (ListViewForScrollView) findView(R.id.app_data);
        ramList = (ListViewForScrollView) findView(R.id.app_ram);


        cacheSizeText = (TextView) findView(R.id.cache_size);
        apkSizeText = (TextView) findView(R.id.apk_size);
        unloadSizeText = (TextView) findView(R.id.unload_size);
        logSizeText = (TextView) findView(R.id.log_size);
        dataSizeText = (TextView) findView(R.id.data_size);
        ramSizeText = (TextView) findView(R.id.ram_size);

        totalSizeText = (TextView) findView(R.id.tv_run_size_all);
        unitText = (TextView) findView(R.id.tv_danwei);
        speedTipText = (TextView) findView(R.id.tv_speed_tihsi);
        confirmButton = (Button) findView(R.id.bt_queren);
        clearScroll = (MyScrollView) findView(R.id.clear_scroll);
        pathText = (TextView) findView(R.id.tv_path);
        titleBackLayout = (LinearLayout) findView(R.id.ll_title_back);
        clearListView = (ListView) findView(R.id.clearList_view);
        shadowImage = (ImageView) findView(R.id.iv_touying);
    }

    /**
     * 显示扫描结果
     */
    private void showScanResults() {
        // RAM (processSize) is part of the total, so the counter and the zero test at 1300 ms
        // include it along with the five file categories.
        totalSize = SaomiaoService.apkFileSize + SaomiaoService.cacheSize
                + SaomiaoService.processSize + SaomiaoService.leftoverSize + SaomiaoService.logSize +SaomiaoService.dataSize;

        animateSizeCounter(totalSize);
        startPathTicker();

        // Each task stops one category's spinner, shows its size and fills its list; the growing
        // delays reveal the categories one after another, with RAM first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ramProgress.clearAnimation();
                ramProgress.setVisibility(View.GONE);
                ramSizeText.setText(SizeFormatter.formatSize(SaomiaoService.processSize));
                ramAdapter.addAll(SaomiaoService.processItems);
                ramAdapter.notifyDataSetChanged();
            }
        }, 800);


        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clearScroll.scrollTo(0, 0);
                cacheList.setFocusable(false);
                cacheProgress.clearAnimation();
                cacheProgress.setVisibility(View.GONE);
                cacheSizeText.setText(SizeFormatter.formatSize(SaomiaoService.cacheSize));

                //为0时移到列表末尾
                if (SaomiaoService.cacheSize == 0) {
                    // addView without an index appends, so removing and re-adding moves the empty
                    // category to the bottom of allLayout.
                    allLayout.removeView(cacheLayout);
                    allLayout.addView(cacheLayout);
                }
                cacheAdapter.addAll(SaomiaoService.cacheItems);
                cacheAdapter.notifyDataSetChanged();
            }
        }, 1000);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                unloadProgress.clearAnimation();
                unloadProgress.setVisibility(View.GONE);
                unloadSizeText.setText(SizeFormatter.formatSize(SaomiaoService.leftoverSize));
                // Same move-to-bottom rule as for the cache category, here for leftovers with zero
                // size.
                if (SaomiaoService.leftoverSize == 0) {
                    allLayout.removeView(unloadLayout);
                    allLayout.addView(unloadLayout);
                }
                unloadAdapter.addAll(SaomiaoService.leftoverItems);
                unloadAdapter.notifyDataSetChanged();
            }
        }, 1100);







        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                apkSizeText.setText(SizeFormatter.formatSize(SaomiaoService.apkFileSize));
                logSizeText.setText(SizeFormatter.formatSize(SaomiaoService.logSize));

                // The apk and log categories are each moved to the bottom independently when
                // empty.
                if (SaomiaoService.apkFileSize == 0) {
                    allLayout.removeView(apkLayout);
                    allLayout.addView(apkLayout);
                }
                if (SaomiaoService.logSize == 0) {
                    allLayout.removeView(logLayout);
                    allLayout.addView(logLayout);
                }

                // Apk files are listed in full, so every checked apk file can reach removeApkFile.
                apkAdapter.addAll(SaomiaoService.apkFileItems);
                // More than 25 log files shows only the first 20. A count of 21 to 25 is shown in
                // full. Clearing iterates logAdapter's items, so only the listed log files reach
                // removeLog.
                if (SaomiaoService.logItems.size() > 25) {
                    logAdapter.addAll(SaomiaoService.logItems.subList(0, 20));
                } else {
                    logAdapter.addAll(SaomiaoService.logItems);
                }

                apkAdapter.notifyDataSetChanged();
                logAdapter.notifyDataSetChanged();
                // Spinners are hidden only after both lists are filled.
                apkProgress.clearAnimation();
                apkProgress.setVisibility(View.GONE);
                logProgress.clearAnimation();
                logProgress.setVisibility(View.GONE);
            }
        } , 1200);



        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dataSizeText.setText(SizeFormatter.formatSize(SaomiaoService.dataSize));

                if (SaomiaoService.dataSize == 0) {
                    allLayout.removeView(dataLayout);
                    allLayout.addView(dataLayout);
                }
                dataAdapter.addAll(SaomiaoService.dataItems);
                dataAdapter.notifyDataSetChanged();

                dataProgress.clearAnimation();
                dataProgress.setVisibility(View.GONE);

                /**
                 * 扫描结束后判断是否打开成功界面
                 */
                if (totalSize == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("size", clearedSize);
                    bundle.putInt("code", 1);
                    openActivityForResult(SuccessActivity.class, bundle, 1);
                }

                /**
                 * 否则设置确定按钮为可点击  点击后清理垃圾
                 */
                else {
                    // Arming the button here, in the latest task, keeps clearing from starting
                    // before every category list is filled.
                    pathText.setVisibility(View.GONE);
                    confirmButton.setOnClickListener(clearClickListener);
                    confirmButton.setText(R.string.button_clear);
                    speedTipText.setVisibility(View.VISIBLE);
                }
            }
        }, 1300);
    }


    /**
     * Lists paths from the five file categories only; RAM items are not shown in the ticker.
     */
    private void startPathTicker() {
        List<FileInfo> items = new ArrayList<>();
        items.addAll(SaomiaoService.cacheItems);
        items.addAll(SaomiaoService.apkFileItems);
        items.addAll(SaomiaoService.leftoverItems);
        items.addAll(SaomiaoService.logItems);
        items.addAll(SaomiaoService.dataItems);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop starts at index 1 and sleeps 1400/n ms per step, so it spans about 1.4
                // s; e.g. 70 items give 69 steps of 20 ms. An empty list skips the loop, and over
                // 1400 items the integer sleep is 0.
                for (int i = 1; i < items.size(); i++) {
                    try {
                        Thread.sleep(1400 / items.size());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    final int j = i;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                                try{
                                    // subSequence throws for paths shorter than 20 characters; the
                                    // catch leaves the previous text on screen for that step.
                                    String name = items.get(j).path.subSequence(19, items.get(j).path
                                            .length() -1).toString();
                                    pathText.setText(getResources().getString(R.string.main_ing) + name);
                                } catch (Exception e) {

                                }
                        }
                    });
                }
            }
        }).start();
    }


    private void initAdapters() {
        // Must exist before clearClickListener adds to it.
        allItems = new ArrayList<>();


        cacheAdapter = new FileListAdapter(this);
        apkAdapter = new FileListAdapter(this);
        unloadAdapter = new FileListAdapter (this);
        logAdapter = new FileListAdapter (this);
        dataAdapter = new FileListAdapter (this);
        ramAdapter = new FileListAdapter(this);
        // Seven adapters: six bound to the category lists below, one kept for the clearing
        // animation.
        clearListAdapter = new FileListAdapter(this);

        cacheList.setAdapter(cacheAdapter);
        apkList.setAdapter(apkAdapter);
        unloadList.setAdapter(unloadAdapter);
        logList.setAdapter(logAdapter);
        dataList.setAdapter(dataAdapter);
        ramList.setAdapter(ramAdapter);

        // One loaded rotation is started on all six spinners; each is stopped separately when its
        // category's task runs.
        Animation animation = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.rotate_ni);
        cacheProgress.startAnimation(animation);
        apkProgress.startAnimation(animation);
        unloadProgress.startAnimation(animation);
        logProgress.startAnimation(animation);
        dataProgress.startAnimation(animation);
        ramProgress.startAnimation(animation);

        // Hides the bottom shadow once the scroll reaches the end: e.g. content 2000 px, viewport
        // 1200 px, scrollY 800 gives 2000 ≤ 2000, so it hides.
        clearScroll.setScrollViewListener(new MyScrollView.ScrollViewListener() {
            @Override
            public void onScrolled(MyScrollView myScrollView, int x, int y, int oldx, int oldy) {
                if (clearScroll.getChildAt(0).getMeasuredHeight() <= clearScroll.getScrollY() + clearScroll.getHeight()) {
                    shadowImage.setVisibility(View.INVISIBLE);
                } else {
                    shadowImage.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * The parameter shadows the field of the same name; the counter reads only the value passed
     * in.
     */
    public void animateSizeCounter(final long totalSize) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                long size = 0;
                // one step past the total, the last value cut to the total, so the count ends on it
                while (size < totalSize + Math.max(1, totalSize / 15)) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    final long s = Math.min(size, totalSize);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            totalSizeText.setText(SizeFormatter.formatSizeValue(s));
                            // Each displayed value is checked against the colour thresholds, so
                            // the title tint follows the rising counter.
                            updateBackgroundTint(s);
                            if (s < 1024) {
                                unitText.setText("B");
                            } else if (s < 1024 * 1024) {
                                unitText.setText("KB");
                            } else if (s < 1024 * 1024 * 1024) {
                                unitText.setText("MB");
                            } else {
                                unitText.setText("GB");
                            }
                        }
                    });


                    // 步长至少为1，避免总大小很小时死循环
                    size += Math.max(1, totalSize / 15);
                }
            }
        }).start();

    }

    /**
     * 根据大小渐变标题背景颜色
     */
    private void updateBackgroundTint(long s) {
        // Thresholds are 100 MiB (104,857,600) and 200 MiB (209,715,200) bytes; e.g. counting to
        // 300 MiB in 20 MiB steps triggers the first fade at 120 MiB and the second at 220 MiB.
        if (s > 100 * 1024 * 1024) {
            if (s <= 200 * 1024 * 1024) {
                // Each pending flag lets its fade run at most once, however many later ticks fall
                // in the same range.
                if (firstTintPending) {
                    firstTintPending = false;
                    ValueAnimator animator = ObjectAnimator.ofInt(titleBackLayout, "backgroundColor", getResources().getColor(R.color.clear1), getResources().getColor(R.color.clear2));
                    animator.setDuration(2000);
                    animator.setRepeatCount(0);
                    animator.setEvaluator(new ArgbEvaluator());
                    animator.start();
                }

            } else {
                // A jump from below 100 MiB straight past 200 MiB runs only this fade, which
                // starts from clear2.
                if (secondTintPending) {
                    secondTintPending = false;
                    ValueAnimator animator = ObjectAnimator.ofInt(titleBackLayout, "backgroundColor", getResources().getColor(R.color.clear2), getResources().getColor(R.color.clear3));
                    animator.setDuration(2000);
                    animator.setRepeatCount(0);
                    animator.setEvaluator(new ArgbEvaluator());
                    animator.start();
                }
            }
        }
    }

    /**
     * 开始清理
     */
    private void startClearing() {
        // Swaps the category scroll view for the single list that plays the removal animation.
        clearScroll.setVisibility(View.INVISIBLE);
        clearListView.setVisibility(View.VISIBLE);

        // The adapter is cleared before refilling, so it holds exactly the items collected in
        // allItems.
        clearListAdapter.clear();
        clearListAdapter.addAll(allItems);
        clearListView.setAdapter(clearListAdapter);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The count is read once, so the loop posts exactly one removal per collected
                // item.
                int total = clearListAdapter.getCount();
                int delayTime = 100;
                for (int i = 0; i < total; i++) {
                    // The first eleven sleeps are 100 down to 90 ms, then each later pass resets
                    // to 30 ms; e.g. 20 items take 1045 + 9 × 30 = 1315 ms.
                    if (i > 10) delayTime = 30;  //如果大于10次后 提高频率

                    try {
                        Thread.sleep(delayTime--);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Removes the head item each tick; the size check keeps a tick from
                            // failing if the list is already empty.
                            if (clearListAdapter.getItems().size() != 0) {
                                clearListAdapter.remove(clearListAdapter.getItemAt(0));
                                clearListAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }

                //动画结束后进入成功页面
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Code 0 marks a clearing run (1 marks the nothing-found path); size_1 is
                        // file bytes, size_2 RAM bytes and size_3 the number of killed processes.
                        Bundle bundle = new Bundle();
                        bundle.putLong("size", clearedSize);
                        bundle.putInt("code", 0);
                        bundle.putLong("size_1", fileClearedSize);
                        bundle.putLong("size_2", ramClearedSize);
                        bundle.putInt("size_3", ramClearedCount);
                        AndroidSdk.track("清理所有页面", "点击清理", "", 1);
                        openActivityForResult(SuccessActivity.class, bundle, 1);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling the superclass handler; the title bar and
        // onActivityResult both come here.
        finish();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the resume to the AndroidSdk client on every return to this screen.
        AndroidSdk.onResumeWithoutTransition(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code is accepted; only result code 1 from SuccessActivity passes the freed
        // RAM bytes back as "memory" with result 2 and closes this screen.
        if (resultCode == 1) {
            Intent intent = new Intent();
            intent.putExtra("memory", ramClearedSize);
            setResult(2, intent);
            onBackPressed();
        }
    }


}
