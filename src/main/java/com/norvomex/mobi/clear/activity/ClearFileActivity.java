/*
 * Shows the results of a storage scan that the SaomiaoService static fields already hold, and lets
 * the user delete the checked junk. The scan sizes and item lists are read from those static
 * fields, shown in five expandable lists with a total-size header, and counted up with an
 * animation when the screen was opened from a scan. One tap on the confirm button asks the system
 * to free cached data, deletes the checked files, and subtracts what was removed from both the
 * service fields and the header. The removed items then drain from a result list before
 * SuccessActivity opens. The hasCleared flag is shared between the worker threads and the UI
 * callbacks, and it stops the count-up from overwriting the header once cleaning has started.
 */
package com.norvomex.mobi.clear.activity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.norvomex.util.JsonParser;
import com.norvomex.mobi.clear.R;
import com.norvomex.mobi.clear.adapter.FileListAdapter;
import com.norvomex.mobi.clear.d.FileInfo;
import com.norvomex.mobi.clear.e.SizeFormatter;
import com.norvomex.mobi.clear.view.ListViewForScrollView;
import com.norvomex.mobi.clear.view.MyScrollView;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import security.ivymobi.com.commonlib.BaseActivity;
import security.ivymobi.com.commonlib.DefaultJson;

/**
 * Screen for reviewing and deleting junk. Several worker threads run during its life, and each of
 * them posts its view changes back through runOnUiThread or the handler, so only the main thread
 * touches views.
 */
public class ClearFileActivity extends BaseActivity {

    View titleBar;
    LinearLayout notifyLayout;
    TextView titleText;
    ListViewForScrollView cacheListView;
    ListViewForScrollView apkListView;
    ListViewForScrollView unloadListView;
    ListViewForScrollView logListView;
    ListViewForScrollView dataListView;
    TextView cacheSizeText;
    TextView apkSizeText;
    TextView unloadSizeText;
    TextView logSizeText;
    TextView dataSizeText;
    ImageView cacheArrow;
    ImageView apkArrow;
    ImageView unloadArrow;
    ImageView logArrow;
    ImageView dataArrow;
    /**
     * Each category has a spinner frame that rotates until its results are filled in. After that
     * the spinner is hidden and the matching arrow is shown.
     */
    FrameLayout cacheProgress;
    FrameLayout apkProgress;
    FrameLayout unloadProgress;
    FrameLayout logProgress;
    FrameLayout dataProgress;
    TextView totalSizeText;
    TextView unitText;
    TextView speedHintText;
    Button confirmButton;
    MyScrollView scrollView;
    TextView pathText;
    LinearLayout titleBackLayout;
    ListView fileListView;
    /**
     * Created in onCreate and used only for delayed posts to the main thread: the ad and the
     * staggered reveal of results.
     */
    Handler handler;

    /**
     * Set by the confirm click. From then on, pending count-up ticks leave the header alone, and
     * onPause and onBackPressed report RESULT_OK when the screen was not opened from a scan.
     */
    private boolean hasCleared = false;

    /**
     * Binds every view field once. It must run after setContentView and before any method that
     * touches these views, which is why onCreate calls it before setupAdapters.
     */
    private void findViews() {
        titleBar = findViewById(R.id.rl_title);
        notifyLayout = (LinearLayout) findViewById(R.id.tongzhi);
        titleText = (TextView) findViewById(R.id.tv_title);
        cacheListView = (ListViewForScrollView) findViewById(R.id.app_cache);
        apkListView = (ListViewForScrollView) findViewById(R.id.app_apk_file);
        unloadListView = (ListViewForScrollView) findViewById(R.id.app_unload_c);
        logListView = (ListViewForScrollView) findViewById(R.id.app_log);
        dataListView = (ListViewForScrollView) findViewById(R.id.app_data);
        cacheSizeText = (TextView) findViewById(R.id.cache_size);
        apkSizeText = (TextView) findViewById(R.id.apk_size);
        unloadSizeText = (TextView) findViewById(R.id.unload_size);
        logSizeText = (TextView) findViewById(R.id.log_size);
        dataSizeText = (TextView) findViewById(R.id.data_size);
        cacheArrow = (ImageView) findViewById(R.id.xiala_cache);
        apkArrow = (ImageView) findViewById(R.id.xiala_apk);
        unloadArrow = (ImageView) findViewById(R.id.xiala_unload);
        logArrow = (ImageView) findViewById(R.id.xiala_log);
        dataArrow = (ImageView) findViewById(R.id.xiala_data);
        cacheProgress = (FrameLayout) findViewById(R.id.cache_pro);
        apkProgress = (FrameLayout) findViewById(R.id.apk_pro);
        unloadProgress = (FrameLayout) findViewById(R.id.unload_pro);
        logProgress = (FrameLayout) findViewById(R.id.log_pro);
        dataProgress = (FrameLayout) findViewById(R.id.data_pro);
        totalSizeText = (TextView) findViewById(R.id.tv_run_size_all);
        unitText = (TextView) findViewById(R.id.tv_danwei);
        speedHintText = (TextView) findViewById(R.id.tv_speed_tihsi);
        confirmButton = (Button) findViewById(R.id.bt_queren);
        scrollView = (MyScrollView) findViewById(R.id.clear_scroll);
        pathText = (TextView) findViewById(R.id.tv_path);
        titleBackLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        fileListView = (ListView) findViewById(R.id.clearList_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs the base setup first. The layout is set before findViews, because findViewById
        // returns views only from the inflated content.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_clear_file);

        AndroidSdk.track("垃圾清理界面启动次数", "", "", 1);

        handler = new Handler();

        // The SDK's extra data is parsed as DefaultJson. A clean_full_file value of 1 schedules a
        // full-screen ad 600 ms later, and any other value skips it.
        DefaultJson defaultJson = JsonParser.getInstance().fromJson(AndroidSdk.getExtraData(), DefaultJson.class);
        if (defaultJson.clean_full_file == 1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AndroidSdk.showFullAd("pause");
                }
            }, 600);
        }
        findViews();

        // The notification placeholder is resized to the status bar height so that the title sits
        // below the status bar.
        ViewGroup.LayoutParams linearParams = notifyLayout.getLayoutParams();
        linearParams.height = getStatusBarHeight(this);
        notifyLayout.setLayoutParams(linearParams);
        // The isSaomiao extra defaults to true when it is absent. In that case the screen runs the
        // staggered, animated reveal; otherwise it shows everything at once.
        fromScan = getIntent().getBooleanExtra("isSaomiao", true);

        // Tapping the title bar behaves exactly like the back key, including the RESULT_OK rule in
        // onBackPressed.
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleText.setText(getIntent().getStringExtra("title"));
        // The button shows the in-progress text and has no click listener until showScanResult
        // finishes and attaches confirmClickListener, so early taps do nothing.
        confirmButton.setText(R.string.main_ing);

        // The adapters must exist before showScanResult fills them. Calling the two in the other
        // order would throw on the first addAll.
        setupAdapters();
        showScanResult();
    }

    FileListAdapter cacheAdapter;
    FileListAdapter apkAdapter;
    FileListAdapter unloadAdapter;
    FileListAdapter logAdapter;
    FileListAdapter dataAdapter;
    /**
     * resultAdapter is not attached to any list here. showCleanResult gives it to fileListView
     * only after cleaning.
     */
    FileListAdapter resultAdapter;
    /**
     * Collects every item counted as cleared, across all five categories, so that the result list
     * can replay them.
     */
    List<FileInfo> removedFiles;

    /**
     * Creates one adapter per category and attaches the five category adapters to their lists.
     */
    private void setupAdapters() {
        cacheAdapter = new FileListAdapter(this);
        apkAdapter = new FileListAdapter(this);
        unloadAdapter = new FileListAdapter(this);
        logAdapter = new FileListAdapter(this);
        dataAdapter = new FileListAdapter(this);
        resultAdapter = new FileListAdapter(this);
        removedFiles = new ArrayList<FileInfo>();
        cacheListView.setAdapter(cacheAdapter);
        apkListView.setAdapter(apkAdapter);
        unloadListView.setAdapter(unloadAdapter);
        logListView.setAdapter(logAdapter);
        dataListView.setAdapter(dataAdapter);

        // A single loaded Animation instance is shared by all five spinners, and each is stopped
        // on its own with clearAnimation.
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate_ni);
        cacheProgress.startAnimation(rotate);
        apkProgress.startAnimation(rotate);
        unloadProgress.startAnimation(rotate);
        logProgress.startAnimation(rotate);
        dataProgress.startAnimation(rotate);
    }

    /**
     * Read once in onCreate. It selects both the reveal style here and whether RESULT_OK is sent
     * when leaving.
     */
    private boolean fromScan;
    /**
     * Set from the five scan sizes in showScanResult and lowered by clearedSize when the confirm
     * button is tapped.
     */
    private long totalSize;

    /**
     * Each list shows its scan field and size: the unload list the leftovers of uninstalled apps,
     * the data list the installed apps' data. The clean handler keeps the same pairing, so that
     * the totals follow the lists.
     */
    private void showScanResult() {
        //扫描结束后直接设置结果
        totalSize = SaomiaoService.apkFileSize + SaomiaoService.cacheSize + SaomiaoService.leftoverSize
                + SaomiaoService.logSize + SaomiaoService.dataSize;
        // This starts the header count-up, and in scan mode the path ticker as well, before the
        // lists are filled.
        showTotalSize(totalSize);//动画展示结果
        // In scan mode the categories are revealed at 800, 1000, 1200 and 1300 ms. The cache list
        // comes first, the apk and log lists share one step, and the data list comes last.
        if (fromScan) {
            // Scrolling to the top and making the cache list non-focusable keeps the scroll view
            // at the header while the lists grow.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, 0);
                    cacheListView.setFocusable(false);
                    cacheProgress.clearAnimation();
                    cacheProgress.setVisibility(View.GONE);
                    cacheArrow.setVisibility(View.VISIBLE);
                    cacheSizeText.setText(SizeFormatter.formatSize(SaomiaoService.cacheSize));
                    cacheAdapter.addAll(SaomiaoService.cacheItems);
                    cacheAdapter.notifyDataSetChanged();
                }
            }, 800);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    unloadArrow.setVisibility(View.VISIBLE);
                    unloadProgress.clearAnimation();
                    unloadProgress.setVisibility(View.GONE);
                    unloadSizeText.setText(SizeFormatter.formatSize(SaomiaoService.leftoverSize));
                    unloadAdapter.addAll(SaomiaoService.leftoverItems);
                    unloadAdapter.notifyDataSetChanged();
                }
            }, 1000);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    apkSizeText.setText(SizeFormatter.formatSize(SaomiaoService.apkFileSize));
                    logSizeText.setText(SizeFormatter.formatSize(SaomiaoService.logSize));
                    apkAdapter.addAll(SaomiaoService.apkFileItems);
                    logAdapter.addAll(SaomiaoService.logItems);
                    apkAdapter.notifyDataSetChanged();
                    logAdapter.notifyDataSetChanged();
                    apkArrow.setVisibility(View.VISIBLE);
                    apkProgress.clearAnimation();
                    apkProgress.setVisibility(View.GONE);
                    logArrow.setVisibility(View.VISIBLE);
                    logProgress.clearAnimation();
                    logProgress.setVisibility(View.GONE);
                }
            }, 1200);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dataSizeText.setText(SizeFormatter.formatSize(SaomiaoService.dataSize));
                    dataAdapter.addAll(SaomiaoService.dataItems);
                    dataAdapter.notifyDataSetChanged();
                    dataProgress.clearAnimation();
                    dataProgress.setVisibility(View.GONE);
                    dataArrow.setVisibility(View.VISIBLE);

                    // Only the last step decides the outcome, once every list is filled. A total
                    // of 0 skips the button and opens SuccessActivity directly.
                    if (totalSize == 0) {
                        Bundle bundle = new Bundle();
                        // At this point no click has happened, so clearedSize is still 0 and the
                        // success screen is told that nothing was freed.
                        bundle.putLong("size", clearedSize);
                        bundle.putInt("code", 1);
                        openActivityForResult(SuccessActivity.class, bundle, 1);
                    } else {
                        // The clean action becomes available only here, after all five lists are
                        // populated, so a tap cannot act on lists that are still empty.
                        confirmButton.setOnClickListener(confirmClickListener);
                        confirmButton.setText(R.string.button_clear);
                        speedHintText.setVisibility(View.VISIBLE);
                        pathText.setVisibility(View.INVISIBLE);
                    }

                }
            }, 1300);
        } else {
            // Without a scan, the same updates as the four delayed steps run at once in the same
            // order, and the same zero-total check follows.
            scrollView.scrollTo(0, 0);
            cacheListView.setFocusable(false);
            cacheProgress.clearAnimation();
            cacheProgress.setVisibility(View.GONE);
            cacheArrow.setVisibility(View.VISIBLE);
            cacheSizeText.setText(SizeFormatter.formatSize(SaomiaoService.cacheSize));
            cacheAdapter.addAll(SaomiaoService.cacheItems);
            cacheAdapter.notifyDataSetChanged();
            unloadArrow.setVisibility(View.VISIBLE);
            unloadProgress.clearAnimation();
            unloadProgress.setVisibility(View.GONE);
            unloadSizeText.setText(SizeFormatter.formatSize(SaomiaoService.leftoverSize));
            unloadAdapter.addAll(SaomiaoService.leftoverItems);
            unloadAdapter.notifyDataSetChanged();

            apkSizeText.setText(SizeFormatter.formatSize(SaomiaoService.apkFileSize));
            logSizeText.setText(SizeFormatter.formatSize(SaomiaoService.logSize));
            apkAdapter.addAll(SaomiaoService.apkFileItems);
            logAdapter.addAll(SaomiaoService.logItems);
            apkAdapter.notifyDataSetChanged();
            logAdapter.notifyDataSetChanged();
            apkArrow.setVisibility(View.VISIBLE);
            apkProgress.clearAnimation();
            apkProgress.setVisibility(View.GONE);
            logArrow.setVisibility(View.VISIBLE);
            logProgress.clearAnimation();
            logProgress.setVisibility(View.GONE);

            dataSizeText.setText(SizeFormatter.formatSize(SaomiaoService.dataSize));
            dataAdapter.addAll(SaomiaoService.dataItems);
            dataAdapter.notifyDataSetChanged();
            dataProgress.clearAnimation();
            dataProgress.setVisibility(View.GONE);
            dataArrow.setVisibility(View.VISIBLE);
            if (totalSize == 0) {
                Bundle bundle = new Bundle();
                bundle.putLong("size", clearedSize);
                bundle.putInt("code", 1);
                openActivityForResult(SuccessActivity.class, bundle, 1);
            } else {
                confirmButton.setOnClickListener(confirmClickListener);
                confirmButton.setText(R.string.button_clear);
                speedHintText.setVisibility(View.VISIBLE);
                pathText.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Items are joined in the order cache, apk files, leftovers, logs, data. The ticker walks this
     * combined list.
     */
    private void animateScanPaths() {
        // The combined list is copied at the start, so the ticker is not affected if the service
        // lists are cleared later by the confirm click.
        final List<FileInfo> items = new ArrayList<FileInfo>();
        items.addAll(SaomiaoService.cacheItems);
        items.addAll(SaomiaoService.apkFileItems);
        items.addAll(SaomiaoService.leftoverItems);
        items.addAll(SaomiaoService.logItems);
        items.addAll(SaomiaoService.dataItems);
        // The ticker spreads about 1400 ms over the items. With 14 items it sleeps 100 ms per
        // step. With fewer than two items the loop body never runs, so the division by the size is
        // never reached for an empty list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The index starts at 1, so the first item's path is never shown.
                for (int i = 1; i < items.size(); i++) {
                    try {
                        Thread.sleep(1400 / items.size());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    final int index = i;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Drops a fixed number of leading characters and the last
                                // character of the path. Any exception, such as from a path that
                                // is too short, is swallowed, and the previous text stays.
                                String path = (String) items.get(index).path.subSequence(19, items.get(index).path.length() - 1);
                                pathText.setText(getResources().getString(R.string.main_ing) + path);
                            } catch (Exception e) {

                            }
                        }
                    });
                }
            }
        }).start();
    }

    public void showTotalSize(final long size) {
        // In scan mode the header counts up on a worker thread and the path ticker starts beside
        // it. Otherwise the final value and unit are set right away on the calling thread.
        if (fromScan) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // count up in about 15 steps; at least 1 byte per step so small sizes still finish
                    long step = Math.max(1L, size / 15);
                    // Example: size 3000 gives step 200, so 16 updates at 100 ms each take about
                    // 1.6 s. If size is not a multiple of step, the last step is cut to size:
                    // 1000 gives step 66 and ends at 990, then 1000. A size of 0 gives one update
                    // showing 0.
                    for (long i = 0; i < size + step; i += step) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Clamping makes the last tick show exactly the size, even when the loop
                        // index passes it.
                        final long currentValue = Math.min(i, size);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Once cleaned, the header shows what is left, not the count.
                                if (hasCleared) {
                                    return;
                                }
                                totalSizeText.setText(SizeFormatter.formatSizeValue(currentValue));
                                // The color updates run on every tick, but each tint fires only
                                // once because of the tinted flags.
                                updateHeaderColor(currentValue);
                                //设置单位
                                if (currentValue < 1024) {
                                    unitText.setText("B");
                                } else if (currentValue < 1048576) {
                                    unitText.setText("KB");
                                } else if (currentValue < 1073741824) {
                                    unitText.setText("MB");
                                } else {
                                    unitText.setText("GB");
                                }
                            }
                        });
                    }
                }
            }).start();
            // This starts on the same call as the count-up, so both animations run side by side.
            animateScanPaths();
        } else {
            // The unit thresholds are powers of 1024: under 1024 is B, under 1048576 is KB, under
            // 1073741824 is MB, and anything larger is GB.
            totalSizeText.setText(SizeFormatter.formatSizeValue(size));
            //设置单位
            if (size < 1024) {
                unitText.setText("B");
            } else if (size < 1048576) {
                unitText.setText("KB");
            } else if (size < 1073741824) {
                unitText.setText("MB");
            } else {
                unitText.setText("GB");
            }
            updateHeaderColor(size);
        }
    }

    /**
     * One-shot guards for the two header tints. Each is set to false the first time its size band
     * is reached, so a repeated tick does not restart the animation.
     */
    boolean tintedLow = true;
    boolean tintedHigh = true;

    /**
     * Bands are in bytes. Above 104857600 (100 × 1024 × 1024) and up to 209715200 it fades clear1
     * to clear2, and above 209715200 it fades clear2 to clear3. A count-up that jumps straight
     * past 200 MiB runs only the second fade.
     */
    private void updateHeaderColor(long tmpSize) {
        //逐渐变色
        if (tmpSize > 104857600 && tmpSize <= 209715200) {//垃圾清理开始变色
            // Each fade animates the layout's backgroundColor property over 2000 ms. ArgbEvaluator
            // blends the channels, so the color passes through true intermediate colors instead of
            // interpolated integers.
            if (tintedLow) {
                tintedLow = false;
                ValueAnimator colorAnim = ObjectAnimator.ofInt(
                        titleBackLayout,
                        "backgroundColor",
                        new int[]{
                                getResources().getColor(R.color.clear1),
                                getResources().getColor(R.color.clear2)});
                colorAnim.setDuration(2000);
                colorAnim.setRepeatCount(0);
                colorAnim.setEvaluator(new ArgbEvaluator());
                colorAnim.start();
            }
        } else if (tmpSize > 209715200) {
            // This band can fire after the lower one. Since the flags are separate, a count-up to
            // 300 MiB runs both fades in turn.
            if (tintedHigh) {
                tintedHigh = false;
                ValueAnimator colorAnim = ObjectAnimator.ofInt(
                        titleBackLayout,
                        "backgroundColor",
                        new int[]{
                                getResources().getColor(R.color.clear2),
                                getResources().getColor(R.color.clear3)});
                colorAnim.setDuration(2000);
                colorAnim.setRepeatCount(0);
                colorAnim.setEvaluator(new ArgbEvaluator());
                colorAnim.start();
            }
        }

    }


    /**
     * Running total of bytes removed by the confirm click. It is passed as "size" to
     * SuccessActivity and subtracted from totalSize.
     */
    protected long clearedSize;

    /**
     * Does the whole clean in one pass on the main thread: cache, apk files, leftovers, logs and
     * data. It then updates the header and hands off to showCleanResult.
     */
    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        // Reused for each category. It is cleared before each loop and then removed from the
        // matching service list, so only the checked items drop out of the shared scan results.
        List<FileInfo> pendingFiles = new ArrayList<>();

        @Override
        public void onClick(View v) {
            synchronized (v) {
                // Setting the flag first stops the count-up thread from writing over the header
                // that this click is about to set.
                hasCleared = true;
                // Removing the listener makes the clean run at most once, so clearedSize and the
                // service sizes are never subtracted twice.
                confirmButton.setOnClickListener(null);
                //删除缓存
                List<FileInfo> checked = cacheAdapter.getItems();
                // Unlike the other categories, every cache item is counted and recorded here
                // whether or not its checked flag is set. The cache is freed as a whole by the
                // system request below, not file by file.
                removedFiles.addAll(checked);
                for (FileInfo fileInfo : checked) {
                    clearedSize += fileInfo.size;
                    SaomiaoService.cacheSize -= fileInfo.size;
                }
                // One count is enough, because the observer calls back once when the system
                // finishes freeing.
                final CountDownLatch latch = new CountDownLatch(1);
                // StatFs is read on the main thread. Block count times block size gives the total
                // size of the data partition in bytes, and the cast to long keeps the product from
                // overflowing int.
                final StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
                // The freeing runs on a worker thread, so the screen goes on while the system
                // frees the caches, however long it takes to answer.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Through reflection, this asks the package manager to free up to the
                            // whole data partition size. The latch blocks this worker until the
                            // observer reports back. If the lookup or the invoke throws, await is
                            // never reached and no wait happens.
                            getPackageManager().getClass()
                                    .getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class)
                                    .invoke(getPackageManager(), (long) stat.getBlockCount() * stat.getBlockSize(), new IPackageDataObserver.Stub() {
                                        @Override
                                        public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
                                            latch.countDown();
                                        }
                                    });
                            latch.await();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                // The cache list is emptied right away, without waiting for the worker, so the
                // service reflects the clean at once.
                SaomiaoService.cacheItems.clear();

                //删除apk大文件
                checked = apkAdapter.getItems();
                // Each checked entry is deleted from disk, added to the cleared total, taken off
                // the apk size, and recorded for both the service list removal and the result
                // list.
                pendingFiles.clear();
                for (FileInfo fileInfo : checked) {
                    // For leftovers the file is deleted before the sizes are adjusted. Since
                    // deleteRecursively catches its own errors, the size is subtracted even when
                    // deletion fails.
                    if (fileInfo.checked) {
                        clearedSize += fileInfo.size;
                        SaomiaoService.apkFileSize -= fileInfo.size;
                        deleteRecursively(fileInfo.path);
                        pendingFiles.add(fileInfo);
                        removedFiles.add(fileInfo);
                    }
                }
                // removeAll depends on FileInfo equality. These are the same objects the service
                // lists gave to the adapters, so reference equality is enough to match them.
                SaomiaoService.apkFileItems.removeAll(pendingFiles);

                //删除卸载残留
                checked = unloadAdapter.getItems();
                pendingFiles.clear();
                for (FileInfo fileInfo : checked) {
                    if (fileInfo.checked) {
                        deleteRecursively(fileInfo.path);
                        clearedSize += fileInfo.size;
                        SaomiaoService.leftoverSize -= fileInfo.size;
                        pendingFiles.add(fileInfo);
                        removedFiles.add(fileInfo);
                    }
                }
                SaomiaoService.leftoverItems.removeAll(pendingFiles);

                //删除运行日志
                checked = logAdapter.getItems();
                pendingFiles.clear();
                for (FileInfo fileInfo : checked) {
                    if (fileInfo.checked) {
                        clearedSize += fileInfo.size;
                        SaomiaoService.logSize -= fileInfo.size;
                        deleteRecursively(fileInfo.path);
                        pendingFiles.add(fileInfo);
                        removedFiles.add(fileInfo);
                    }
                }
                SaomiaoService.logItems.removeAll(pendingFiles);

                //删除无用数据
                checked = dataAdapter.getItems();
                pendingFiles.clear();
                for (FileInfo fileInfo : checked) {
                    if (fileInfo.checked) {
                        clearedSize += fileInfo.size;
                        SaomiaoService.dataSize -= fileInfo.size;
                        deleteRecursively(fileInfo.path);
                        pendingFiles.add(fileInfo);
                        removedFiles.add(fileInfo);
                    }
                }
                SaomiaoService.dataItems.removeAll(pendingFiles);

                //更新headerview
                totalSize = totalSize - clearedSize;
                // Example: a total of 5 MiB with 3 MiB cleared leaves 2 MiB, which shows as a
                // value with unit MB. The thresholds are the same as in showTotalSize.
                totalSizeText.setText(SizeFormatter.formatSizeValue(totalSize));
                if (totalSize < 1024) {
                    unitText.setText("B");
                } else if (totalSize < 1048576) {
                    unitText.setText("KB");
                } else if (totalSize < 1073741824) {
                    unitText.setText("MB");
                } else {
                    unitText.setText("GB");
                }

                // The fade back to clear1 starts from the current background when that is a plain
                // color, and falls back to 0xffff8528 for any other drawable.
                Drawable drawble = titleBackLayout.getBackground();
                int color = 0xffff8528;
                if (drawble instanceof ColorDrawable) {
                    color = ((ColorDrawable) drawble).getColor();
                }
                ValueAnimator colorAnim = ObjectAnimator.ofInt(
                        titleBackLayout,
                        "backgroundColor",
                        new int[]{
                                color,
                                getResources().getColor(R.color.clear1)});

                colorAnim.setDuration(2000);
                colorAnim.setRepeatCount(0);
                colorAnim.setEvaluator(new ArgbEvaluator());
                colorAnim.start();

                // Called at the end of the click, after removedFiles holds every cleared item,
                // because the result list is built from it.
                showCleanResult();

            }
        }
    };

    /**
     * Hides the category lists and shows the result list, then removes its rows one by one on a
     * ticker before opening SuccessActivity.
     */
    private void showCleanResult() {
        scrollView.setVisibility(View.INVISIBLE);
        fileListView.setVisibility(View.VISIBLE);
        // Clearing first means the list starts from exactly the removed items.
        resultAdapter.clear();
        resultAdapter.addAll(removedFiles);
        fileListView.setAdapter(resultAdapter);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int count = resultAdapter.getCount();
                // The first eleven steps (i = 0 to 10) sleep 100, 99, … 90 ms. From i = 11 on, the
                // interval is reset to 30 before each sleep. For 20 items that is 1045 + 9 × 30 =
                // 1315 ms.
                int interval = 100;
                for (int i = 0; i < count; i++) {
                    if (i > 10) {
                        interval = 30;
                    }
                    try {
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The size check keeps a late tick from calling remove on a list that
                            // is already empty.
                            if (resultAdapter.getItems().size() != 0) {
                                resultAdapter.remove(resultAdapter.getItemAt(0));
                                resultAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    // The decrement speeds up only the first eleven steps. Later steps are set
                    // back to 30 at the top of the loop.
                    interval--;
                }
                // This is posted after all removal ticks have been posted, so on the main queue it
                // runs after the last row is gone.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putLong("size", clearedSize);
                        bundle.putInt("code", 1);
                        AndroidSdk.track("清理垃圾页面", "点击清理", "", 1);
                        openActivityForResult(SuccessActivity.class, bundle, 1);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK goes back to the caller only when the screen was opened outside a scan and a
        // clean took place.
        if (!fromScan && hasCleared) {
            setResult(RESULT_OK);
        }
        this.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The result is also set in onPause, so it is already in place when the screen is left by
        // any route other than back, such as opening SuccessActivity.
        if (!fromScan && hasCleared) {
            setResult(RESULT_OK);
        }
    }

    /**
     * Deletes depth-first: all children first, then the entry itself. A directory is removed only
     * if it is empty after its children were handled, so a folder with an undeletable file stays.
     */
    public void deleteRecursively(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            try {
                File f = new File(filePath);
                // listFiles returns null for an unreadable directory. The resulting exception is
                // caught below, which stops the walk for that directory.
                if (f.isDirectory()) {
                    File[] files = f.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        deleteRecursively(files[i].getAbsolutePath());
                    }
                }
                if (!f.isDirectory()) {
                    f.delete();
                } else if (f.listFiles().length == 0) {
                    f.delete();
                }
            } catch (Exception e) {
                // Errors are only printed, and the caller gets no success or failure signal.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidSdk.onResumeWithoutTransition(this);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears any notification this app posted under id 101 whenever the screen comes to the
        // front.
        notificationManager.cancel(101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 1 from SuccessActivity closes this screen too. Other codes leave it
        // open.
        if (resultCode == 1) {
            finish();
        }
    }
}
