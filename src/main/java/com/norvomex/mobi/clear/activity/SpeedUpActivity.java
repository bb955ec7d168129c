/*
 * Shows the running apps found by an earlier scan, counts up their total memory, and kills the
 * checked ones when the button is tapped. The data comes from the static
 * SaomiaoService.processItems and processSize, which this screen reads on create and reduces after
 * a clean. onCreate wires the views and then calls loadProcessList. That method fills the adapter,
 * animated when the screen was opened from the scan. It then either goes straight to
 * SuccessActivity when the total is zero, or arms cleanClickListener. A clean runs
 * runCleanupAnimation, which opens SuccessActivity, and that screen's answer comes back through
 * onActivityResult.
 */
package com.norvomex.mobi.clear.activity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.norvomex.util.JsonParser;
import com.norvomex.mobi.clear.R;
import com.norvomex.mobi.clear.adapter.SoftListAdapter;
import com.norvomex.mobi.clear.d.FileInfo;
import com.norvomex.mobi.clear.e.SizeFormatter;

import java.util.ArrayList;
import java.util.List;

import security.ivymobi.com.commonlib.BaseActivity;
import security.ivymobi.com.commonlib.DefaultJson;

public class SpeedUpActivity extends BaseActivity {

    /**
     * Sum of the sizes of the items killed, added up in cleanClickListener. It is sent to
     * SuccessActivity as "size" and passed back to this screen's caller as "memory".
     */
    private long cleanedBytes;
    /**
     * Taken from the "isSaomiao" extra, which defaults to true when missing. True turns on the
     * staged list fill and the count-up animation, and keeps back presses from setting RESULT_OK.
     */
    boolean fromSaomiao;
    ListView processListView;
    public ActivityManager activityManager;
    /**
     * One-shot flags for animateTierColor, so each background color change plays at most once per
     * screen even though the count-up calls it on every frame.
     */
    boolean firstTierShown = true;
    boolean secondTierShown = true;
    /**
     * Total shown on screen. It starts at SaomiaoService.processSize and drops by cleanedBytes
     * after a clean.
     */
    private long totalBytes;
    CheckBox selectAllCheckBox;
    Button confirmButton;
    SoftListAdapter adapter;
    Handler handler;
    boolean pageReady;
    /**
     * Set once a clean kills something. It keeps onStop from finishing the screen and lets a back
     * press set RESULT_OK.
     */
    boolean hasCleaned = false;
    TextView appNameText;
    TextView titleText;
    View titleBar;
    LinearLayout notificationLayout;
    TextView totalSizeText;
    LinearLayout titleBackLayout;
    TextView sizeUnitText;
    TextView speedUpHintText;

    private void initViews() {
        processListView = (ListView) findViewById(R.id.listview);
        selectAllCheckBox = (CheckBox) findViewById(R.id.check_all);
        confirmButton = (Button) findViewById(R.id.bt_queren);
        appNameText = (TextView) findViewById(R.id.tv_app);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleBar = findViewById(R.id.rl_title);
        notificationLayout = (LinearLayout) findViewById(R.id.tongzhi);
        totalSizeText = (TextView) findViewById(R.id.tv_run_size_all);
        titleBackLayout = (LinearLayout) findViewById(R.id.ll_title_back);
        sizeUnitText = (TextView) findViewById(R.id.tv_danwei);
        speedUpHintText = (TextView) findViewById(R.id.tv_speed_tihsi);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_up);

        AndroidSdk.track("内存清理界面启动次数", "", "", 1);

        initViews();

        handler = new Handler();

        // The remote config returned by AndroidSdk.getExtraData decides whether a full-screen ad
        // is shown 600 ms after the screen opens.
        if (JsonParser.getInstance().fromJson(AndroidSdk.getExtraData(), DefaultJson.class).clean_full_speedup == 1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AndroidSdk.showFullAd("pause");
                }
            }, 600);
        }

        pageReady = true;

        // Sizes the top spacer to the status bar height so the title bar sits below it.
        android.view.ViewGroup.LayoutParams params = notificationLayout.getLayoutParams();
        params.height = getStatusBarHeight(this);
        notificationLayout.setLayoutParams(params);
        fromSaomiao = getIntent().getBooleanExtra("isSaomiao", true);

        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleText.setText(getIntent().getStringExtra("title"));

        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // The button shows the in-progress label and has no listener until loadProcessList arms it
        // with cleanClickListener.
        confirmButton.setText(R.string.main_ing);
        adapter = new SoftListAdapter(this);
        processListView.setAdapter(adapter);

        // Must come after the adapter is attached to the list, since both branches of
        // loadProcessList fill that adapter.
        loadProcessList();
    }

    /**
     * Reads the scan total into totalBytes first, because both branches test it. A zero total
     * skips cleaning and opens SuccessActivity with request code 2 and extra code 2, which hides
     * that screen's statistics block. Otherwise the button is armed.
     */
    private void loadProcessList() {
        totalBytes = SaomiaoService.processSize;
        showTotalSize(totalBytes);
        if (fromSaomiao) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Insert the items one by one, spread over about 1.5 seconds
                    for (int i = 0; i < SaomiaoService.processItems.size(); i++) {
                        try {
                            // The loop body only runs when the list is non-empty, so this division
                            // never sees zero. With 6 items each wait is 250 ms; with more than
                            // 1500 items it rounds down to 0.
                            Thread.sleep(1500 / SaomiaoService.processItems.size());
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        final int position = i;
                        SpeedUpActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Inserting at index 0 puts each new item on top, so the list
                                    // ends up in the reverse of the scan order. A failed insert is
                                    // ignored and the loop goes on.
                                    adapter.insert(0, SaomiaoService.processItems.get(position));
                                } catch (Exception e) {
                                }
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                    // Posted after every insert task on the same UI thread, so it runs behind them
                    // and the button is armed only once all rows are in.
                    SpeedUpActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (totalBytes == 0) {
                                Bundle data = new Bundle();
                                data.putLong("size", cleanedBytes);
                                data.putInt("code", 2);
                                openActivityForResult(SuccessActivity.class, data,
                                        2);
                            } else {
                                confirmButton.setText(R.string.lab);
                                confirmButton.setOnClickListener(cleanClickListener);
                                speedUpHintText.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }

            ).start();
        } else {
            // Without the scan entry, the whole list is added at once and the next step is chosen
            // right away on the UI thread.
            adapter.addAll(SaomiaoService.processItems);
            adapter.notifyDataSetChanged();
            if (totalBytes == 0) {
                Bundle data = new Bundle();
                data.putLong("size", cleanedBytes);
                data.putInt("code", 2);
                openActivityForResult(SuccessActivity.class, data,
                        2);
            } else {
                confirmButton.setText(R.string.lab);
                confirmButton.setOnClickListener(cleanClickListener);
                speedUpHintText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows a size with its unit and picks the background tier. Units step by 1024, so 1048576
     * bytes shows MB and 1048575 shows KB.
     */
    public void showTotalSize(final long size) {
        if (fromSaomiao) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Count up to the size in about 15 steps, the last one cut to the size
                    for (long i = 0; i < size + Math.max(1, size / 15); i += Math.max(1, size / 15)) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        final long show = Math.min(i, size);
                        // Views may only be changed on the UI thread, so each frame is posted
                        // there from the counting thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                totalSizeText.setText(SizeFormatter.formatSizeValue(show));
                                animateTierColor(show);
                                if (show < 1024) {
                                    sizeUnitText.setText("B");
                                } else if (show < 1024 * 1024) {
                                    sizeUnitText.setText("KB");
                                } else if (show < 1024 * 1024 * 1024) {
                                    sizeUnitText.setText("MB");
                                } else {
                                    sizeUnitText.setText("GB");
                                }
                            }
                        });
                    }
                }

            }

            ).start();
        } else {

            totalSizeText.setText(SizeFormatter.formatSizeValue(size));
            animateTierColor(size);

            if (size < 1024) {
                sizeUnitText.setText("B");
            } else if (size < 1024 * 1024) {
                sizeUnitText.setText("KB");
            } else if (size < 1024 * 1024 * 1024) {
                sizeUnitText.setText("MB");
            } else {
                sizeUnitText.setText("GB");
            }
        }
    }

    /**
     * Fades titleBackLayout's background by tier. Above 100 MB and up to 200 MB it goes from
     * clear1 to clear2, and above 200 MB from clear2 to clear3; at or below 100 MB nothing
     * happens. A count-up passing 150 MB and then 250 MB plays both fades, each once, because the
     * flag is cleared before the animator starts.
     */
    private void animateTierColor(final long size) {
        if (size > 100 * 1024 * 1024 && size <= 200 * 1024 * 1024) {

            if (firstTierShown) {
                firstTierShown = false;
                ValueAnimator colorAnim = ObjectAnimator
                        .ofInt(titleBackLayout, "backgroundColor",
                                getResources().getColor(R.color.clear1), getResources().getColor(R.color.clear2));
                colorAnim.setDuration(2000);
                colorAnim.setRepeatCount(0);
                // ArgbEvaluator blends each color channel separately. ofInt alone would
                // interpolate the packed integer and pass through unrelated colors.
                colorAnim.setEvaluator(new ArgbEvaluator());
                colorAnim.start();

            }

        } else if (size > 200 * 1024 * 1024) {

            if (secondTierShown) {
                secondTierShown = false;
                ValueAnimator colorAnim = ObjectAnimator
                        .ofInt(titleBackLayout, "backgroundColor",
                                getResources().getColor(R.color.clear2), getResources().getColor(R.color.clear3));
                colorAnim.setDuration(2000);
                colorAnim.setRepeatCount(0);
                colorAnim.setEvaluator(new ArgbEvaluator());
                colorAnim.start();
            }

        }
    }

    /**
     * Only attached when the total is non-zero. Kills the checked items, updates the local totals
     * and the shared scan state, recolors the header, and starts the row removal that leads to
     * SuccessActivity.
     */
    View.OnClickListener cleanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            synchronized (v) {
                List<FileInfo> items = adapter
                        .getItems();

                List<FileInfo> toBeKilled = new ArrayList<FileInfo>();
                // For example, checked items of 40 MB and 10 MB add 50 MB to cleanedBytes and take
                // 50 MB off SaomiaoService.processSize, so later readers of the shared total see
                // only what is left.
                for (FileInfo item : items) {
                    if (item.checked) {
                        cleanedBytes += item.size;
                        SaomiaoService.processSize -= item.size;
                        toBeKilled.add(item);
                    }
                }
                // With nothing checked, only a toast is shown and no state changes.
                if (toBeKilled.size() == 0) {
                    showToast(getResources().getString(R.string.toast_null));
                } else {
                    hasCleaned = true;
                    // The listener is dropped once something is killed, so a second tap cannot
                    // count or kill the same items again; with nothing checked the button stays.
                    confirmButton.setOnClickListener(null);
                    // Removing the killed items from the shared list keeps a later visit to this
                    // screen from listing them again.
                    SaomiaoService.processItems.removeAll(toBeKilled);
                    for (FileInfo item : toBeKilled) {
                        activityManager.killBackgroundProcesses(item.packageName);
                    }
                    showToast(getResources().getString(R.string.success_text2));
                    // The list now holds only the killed items, which runCleanupAnimation then
                    // removes row by row.
                    adapter.clear();
                    adapter.addAll(toBeKilled);
                    adapter.notifyDataSetChanged();

                    // totalBytes keeps only the unchecked items' size; for example, 120 MB minus
                    // 50 MB cleaned shows 70 MB.
                    totalBytes -= cleanedBytes;
                    totalSizeText.setText(SizeFormatter.formatSizeValue(totalBytes));
                    if (totalBytes < 1024) {
                        sizeUnitText.setText("B");
                    } else if (totalBytes < 1024 * 1024) {
                        sizeUnitText.setText("KB");
                    } else if (totalBytes < 1024 * 1024 * 1024) {
                        sizeUnitText.setText("MB");
                    } else {
                        sizeUnitText.setText("GB");
                    }

                    int previousColor;
                    Drawable backDrawable = titleBackLayout.getBackground();
                    // The animator needs a start color. A background that is not a plain
                    // ColorDrawable falls back to a fixed color.
                    if (backDrawable instanceof ColorDrawable) {
                        previousColor = ((ColorDrawable) backDrawable).getColor();
                    } else {
                        previousColor = 0xffff8528;
                    }

                    // Fades the header back to the lowest tier color after the clean.
                    ValueAnimator colorAnim = ObjectAnimator
                            .ofInt(titleBackLayout, "backgroundColor",
                                    previousColor, getResources().getColor(R.color.clear1));
                    colorAnim.setDuration(2000);
                    colorAnim.setRepeatCount(0);
                    colorAnim.setEvaluator(new ArgbEvaluator());
                    colorAnim.start();
                    runCleanupAnimation();
                }
            }
        }
    };

    /**
     * On a worker thread, takes one row off the top per step, then opens SuccessActivity with the
     * cleaned size and code 2 under request code 2.
     */
    private void runCleanupAnimation() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The count is read once, so the loop runs that many steps. Each UI task checks
                // for an empty list in case the rows are already gone.
                int total = adapter.getCount();
                // Remove the rows one by one, faster after the first ten
                int delay = 100;
                for (int i = 0; i < total; i++) {
                    if (i > 10) {
                        delay = 30;
                    }

                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter.getItems().size() != 0) {
                                adapter.remove(adapter.getItemAt(0));
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                    // With this decrement, steps 0 to 10 wait 100, 99, … 90 ms. From step 11 on,
                    // the reset above holds each wait at 30 ms.
                    delay--;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle data = new Bundle();
                        data.putLong("size", cleanedBytes);
                        data.putInt("code", 2);
                        AndroidSdk.track("清理内存页面", "点击清理", "", 1);
                        openActivityForResult(SuccessActivity.class, data,
                                2);

                    }
                });
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is only set when the screen was opened outside the scan flow and something was
        // cleaned. Otherwise any result already set is left as is.
        if (!fromSaomiao && hasCleaned) {
            setResult(Activity.RESULT_OK);
        }
        finish();

    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Applies the same result rule for the hardware back key before the framework handles the
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK && !fromSaomiao && hasCleaned) {
            setResult(Activity.RESULT_OK);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SuccessActivity returns 1 when it is left. The cleaned size then goes to this screen's
        // caller as "memory" with result 2, and onBackPressed closes the screen, applying its own
        // result rule.
        if (resultCode == 1) {
            Intent i = new Intent();
            i.putExtra("memory", cleanedBytes);
            setResult(2, i);
            onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen ends it, so coming back always starts from a fresh scan list; after a
        // clean it stays for the success page's answer, which onActivityResult passes on.
        if (!hasCleaned) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the front, so the notification with id 101 is cleared each time,
        // not just on the first show.
        AndroidSdk.onResumeWithoutTransition(this);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(101);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
