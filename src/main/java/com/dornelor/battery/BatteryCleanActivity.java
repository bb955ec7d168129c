/*
 * Scans installed apps, lists them all preselected, and on a button press stops each selected
 * app's background processes while a looping per-app animation plays, then shows a result panel,
 * an ad and a rating card. The scan view's callback fills scannedApps and selectedApps, row taps
 * toggle entries, and the clean button starts a chain in which riseSet, fadeOutSet and waveSet
 * restart one another until cleanIndex reaches the selection size. A worker thread drives the
 * progress bar through the main-thread handler, and the shared timing fields are shortened
 * mid-run. estimatedMinutes is computed when the list appears and reused on the result screen.
 */
package com.dornelor.battery;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.norvomex.util.PrefsUtil;
import com.dornelor.battery.adapter.AppListAdapter;
import com.dornelor.battery.model.AppItem;
import com.dornelor.battery.util.AdViewLoader;
import com.dornelor.battery.util.AppScanner;
import com.dornelor.battery.view.AutoVerticalScrollTextView;
import com.dornelor.battery.view.BatteryScanView;
import com.dornelor.battery.view.HoloProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import security.ivymobi.com.commonlib.AdConfig;
import security.ivymobi.com.commonlib.FiveStarView;

public class BatteryCleanActivity extends FragmentActivity implements FiveStarView.OnViewClickListener {
    View finishView;
    LinearLayout mainLayout;
    LinearLayout coverLayout;
    HoloProgressBar progressBar;
    private int progress;
    AutoVerticalScrollTextView autoScrollText;
    TextView listLengthView;
    TextView separateView;
    TextView appsNumView;
    TextView saveTimeView;
    ScrollView resultLayout;
    FrameLayout appListLayout;
    TextView statsNumView;
    LinearLayout adLayout;
    BatteryScanView scanView;
    FrameLayout animationLayout;
    LinearLayout statsLayout;
    TextView listTimeView;
    ImageView backButton;
    /**
     * Last scan result; null until the scan view reports state 4, then read by the list adapter,
     * the row tap handler and the minute estimate.
     */
    private List<AppItem> scannedApps;
    ListView cleanListView;
    View cleanButton;
    /**
     * Apps chosen for cleaning. After a scan it is refilled with every scanned app, and row taps
     * toggle it. The clean loop indexes it with cleanIndex and stops when the index equals its
     * size.
     */
    private List<AppItem> selectedApps = new ArrayList();
    /**
     * Index of the next selected app to handle. It rises by one at each rise start, so it also
     * counts the apps handled so far.
     */
    private int cleanIndex = 0;
    private AppListAdapter listAdapter;
    ImageView gradientImage;
    ImageView waveRingIn;
    ImageView waveRingOut;
    /**
     * Static, so onCreate resets it for each new instance. loadAd acts only while it is false.
     */
    private static boolean adShown;
    /**
     * Timings in milliseconds for one cycle of the clean loop. They are fields rather than
     * constants because riseSet's end handler shrinks them once three apps have been handled, so
     * the rest of the list goes by quickly.
     */
    private int riseDuration = 200;
    private int afterDelay = 100;
    private int colorDuration = 300;
    private int waveDuration = 400;
    /**
     * Pause in milliseconds between progress steps. At 2, a full 0 to 100 pass of 101 steps takes
     * at least about 202 ms; at 0 it runs as fast as the thread is scheduled.
     */
    private long sleepInterval = 2;
    private AnimatorSet riseSet;
    private AnimatorSet fadeOutSet;
    private AnimatorSet waveSet;
    private ActivityManager activityManager;
    FiveStarView fiveStarView;
    LinearLayout praiseLayout;
    RelativeLayout initLayout;
    /**
     * Minutes shown in the list header and later in the result panel; set by computeSavedMinutes.
     */
    private int estimatedMinutes = 0;

    /**
     * Posted 700 ms after a scan. It reveals the list, computes the minute estimate, shows the
     * count and minutes, and builds the adapter only on its first run.
     */
    private Runnable updateListRunnable = new Runnable() {
        @Override
        public void run() {
            if (appListLayout != null)
                appListLayout.setVisibility(View.VISIBLE);
            computeSavedMinutes();
            if (statsNumView != null && listTimeView != null) {
                // Appending an empty string turns the int into text, so setText(CharSequence) is
                // called rather than the resource-id overload.
                statsNumView.setText(scannedApps.size() + "");
                listTimeView.setText(estimatedMinutes + " min");
            }

            if (listAdapter == null && cleanListView != null) {
                listAdapter = new AppListAdapter(BatteryCleanActivity.this, scannedApps, selectedApps);
                cleanListView.setAdapter(listAdapter);
            }
        }
    };

    /**
     * Toggles the tapped app in selectedApps and flips that row's checkbox image directly.
     * contains and remove go by AppItem equality, and position indexes scannedApps, the list
     * handed to the adapter.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ImageView imageView = (ImageView) view.findViewById(R.id.ivy_battery_clean_item_checkbox);
            AppItem item = scannedApps.get(position);
            if (selectedApps.contains(item)) {
                selectedApps.remove(item);
                imageView.setImageResource(R.drawable.ivy_battery_clean_check_box_off);
            } else {
                selectedApps.add(item);
                imageView.setImageResource(R.drawable.ivy_battery_clean_check_box_on);
            }

        }
    };

    private View.OnClickListener cleanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty selection leaves the button without effect. Otherwise the selection size is
            // shown as the total before the loop starts.
            if (selectedApps != null && selectedApps.size() > 0) {
                activityManager = (ActivityManager) BatteryCleanActivity.this.getSystemService(ACTIVITY_SERVICE);
                listLengthView.setText(selectedApps.size() + "");
                startCleanAnimation();
            }
        }
    };

    /**
     * Wires the scan callback, the list, the clean button, the rating card and both exit controls.
     * The rating card is hidden when the comment_battery_clean config flag is off, but its
     * listener is set either way.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivy_battery_activity_battery_clean);
        AndroidSdk.onCreate(this, new AndroidSdk.Builder());
        findViews();
        scanView.setScanCallBack(scanCallback);
        cleanListView.setOnItemClickListener(itemClickListener);
        cleanButton.setOnClickListener(cleanClickListener);
        if (!AdConfig.isEnabled(this, "comment_battery_clean")) {
            fiveStarView.setVisibility(View.GONE);
        }
        fiveStarView.setOnViewClickListener(this);
        praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                praiseLayout.setVisibility(View.GONE);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitPage();
            }
        });
        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitPage();
            }
        });
        adShown = false;
    }

    private void findViews() {
        statsNumView = (TextView) findViewById(R.id.ivy_battery_stats_num);
        appListLayout = (FrameLayout) findViewById(R.id.ivy_battery_clean_app_list);
        listTimeView = (TextView) findViewById(R.id.ivy_battery_list_time);
        cleanListView = (ListView) findViewById(R.id.ivy_battery_clean_list);
        cleanButton = findViewById(R.id.ivy_battery_clean_btn);
        progressBar = (HoloProgressBar) findViewById(R.id.ivy_battery_clean_progress);
        gradientImage = (ImageView) findViewById(R.id.ivy_battery_clean_gradient);
        mainLayout = (LinearLayout) findViewById(R.id.ivy_battery_clean_main_layout);
        coverLayout = (LinearLayout) findViewById(R.id.ivy_battery_clean_cover);
        waveRingIn = (ImageView) findViewById(R.id.ivy_battery_clean_wave_ring_in);
        waveRingOut = (ImageView) findViewById(R.id.ivy_battery_clean_wave_ring_out);
        autoScrollText = (AutoVerticalScrollTextView) findViewById(R.id.ivy_battery_auto_scroll_text);
        listLengthView = (TextView) findViewById(R.id.ivy_battery_clean_list_length);
        animationLayout = (FrameLayout) findViewById(R.id.ivy_battery_clean_animation_view);
        statsLayout = (LinearLayout) findViewById(R.id.ivy_battery_stats_view);
        adLayout = (LinearLayout) findViewById(R.id.ivy_battery_clean_ad_layout);
        initLayout = (RelativeLayout) findViewById(R.id.ivy_battery_clean_init_layout);
        resultLayout = (ScrollView) findViewById(R.id.ivy_battery_clean_result_layout);
        finishView = findViewById(R.id.ivy_battery_clean_finish);
        separateView = (TextView) findViewById(R.id.ivy_battery_clean_separate);
        appsNumView = (TextView) findViewById(R.id.ivy_battery_clean_apps_num);
        saveTimeView = (TextView) findViewById(R.id.ivy_battery_clean_save_time);
        fiveStarView = (FiveStarView) findViewById(R.id.ivy_battery_permanent_layout);
        scanView = (BatteryScanView) findViewById(R.id.ivy_battery_scan_view);
        backButton = (ImageView) findViewById(R.id.ivy_battery_clean_back);
        praiseLayout = (LinearLayout) findViewById(R.id.ivy_battery_good_praise_layout);
    }

    /**
     * Reports RESULT_OK only once the finish view is showing, which happens at the end of the
     * result animation. Leaving earlier keeps the default result.
     */
    private void exitPage() {
        if (finishView.getVisibility() == View.VISIBLE)
            setResult(RESULT_OK);
        BatteryCleanActivity.this.finish();
    }

    /**
     * The back key reports the same result as exitPage and is then passed on to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && finishView.getVisibility() == View.VISIBLE) {
            setResult(RESULT_OK);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the clean loop and starts its first cycle. In a cycle, riseSet lifts the next app
     * icon into place and kills that package's background processes as it starts. If apps remain,
     * fadeOutSet darkens, shrinks and moves the icon while the progress thread and wave run. After
     * afterDelay the filter is cleared, riseSet starts again, progress resets and the wave is
     * cancelled. riseSet starts before fadeOutSet is built, which works because fadeOutSet is
     * first needed only when riseSet ends.
     */
    private void startCleanAnimation() {
        mainLayout.setVisibility(View.GONE);
        animationLayout.setVisibility(View.VISIBLE);
        coverLayout.setVisibility(View.VISIBLE);
        // The icon moves up from 100 px below its place to 0 while scaling from 0.9 to full size,
        // all over riseDuration.
        ObjectAnimator riseObjectAnimator = ObjectAnimator.ofFloat(gradientImage, View.TRANSLATION_Y, 100, 0);
        ObjectAnimator riseX = ObjectAnimator.ofFloat(gradientImage, View.SCALE_X, 0.9f, 1.0f);
        ObjectAnimator riseY = ObjectAnimator.ofFloat(gradientImage, View.SCALE_Y, 0.9f, 1.0f);
        riseSet = new AnimatorSet();
        riseSet.setDuration(riseDuration);
        riseSet.play(riseObjectAnimator).with(riseX).with(riseY);

        riseSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (gradientImage != null) {
                    gradientImage.setVisibility(View.VISIBLE);
                    // cleanIndex is read before the increment below, so the first cycle shows and
                    // stops the first selected app, and cleanIndex is 1 when that cycle's rise
                    // ends.
                    gradientImage.setImageDrawable(selectedApps.get(cleanIndex).icon);
                    // The click handler already sets activityManager, so this lookup is only a
                    // fallback.
                    if (activityManager == null) {
                        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    }
                    activityManager.killBackgroundProcesses(selectedApps.get(cleanIndex).packageName);
                    if (autoScrollText != null) {
                        autoScrollText.setText((cleanIndex + 1) + "");
                    }
                    cleanIndex++;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Equality with the size ends the loop. With 5 selected apps, the fifth rise start
                // makes cleanIndex 5, so that rise's end shows the result instead of fading out.
                if (cleanIndex == selectedApps.size()) {
                    finishProgress();
                    if (animationLayout != null && coverLayout != null && statsLayout != null && resultLayout != null && finishView != null) {
                        showResultAnimation();
                    }
                    if (gradientImage != null) {
                        gradientImage.setImageResource(R.drawable.ivy_battery_clean_end);
                    }
                } else {
                    if (fadeOutSet != null) {
                        fadeOutSet.start();
                    }
                    // After the first few apps, run the remaining animations almost instantly
                    if (cleanIndex >= 3) {
                        // riseSet and waveSet take the new durations on their next start, and
                        // afterDelay and sleepInterval take effect when they are next read.
                        riseDuration = 5;
                        riseSet.setDuration(riseDuration);
                        afterDelay = 0;
                        colorDuration = 5;
                        fadeOutSet.setDuration(colorDuration);
                        waveDuration = 10;
                        waveSet.setDuration(waveDuration);
                        sleepInterval = 0;
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        riseSet.start();

        // Darkens the app icon by fading a black overlay in
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(160, 16);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Rounds the animated value and writes it in hex ahead of six zeros, giving a
                // black ARGB color with that alpha: 160 becomes "#a0000000" and 16 becomes
                // "#10000000".
                String colorValueHex = "#" + Integer.toHexString(Math.round((float) animation.getAnimatedValue())) + "000000";
                Log.e("rqy", colorValueHex);

                // SRC_ATOP draws the color only over the icon's opaque pixels, so its transparent
                // area stays clear.
                PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(Color.parseColor(colorValueHex), PorterDuff.Mode.SRC_ATOP);
                if (gradientImage != null) {
                    gradientImage.setColorFilter(porterDuffColorFilter);
                }
            }
        });
        valueAnimator.setDuration(colorDuration);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(gradientImage, View.SCALE_X, 1.0f, 0.9f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(gradientImage, View.SCALE_Y, 1.0f, 0.9f);
        // A negative Y moves the icon upward by 100 px, accelerating. The set plays this only
        // after the color change and shrink finish.
        ObjectAnimator moveDown = ObjectAnimator.ofFloat(gradientImage, View.TRANSLATION_Y, 0, -100);
        moveDown.setInterpolator(new AccelerateInterpolator());
        fadeOutSet = new AnimatorSet();
        fadeOutSet.setDuration(colorDuration);
        fadeOutSet.play(valueAnimator).with(scaleX).with(scaleY).before(moveDown);

        fadeOutSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Each fade start launches a new progress thread, so every app after the first
                // gets its own 0 to 100 pass.
                startProgressThread();

                // The wave set is built on the first fade only and reused afterwards.
                if (waveSet == null && waveRingIn != null && waveRingOut != null) {
                    startWaveAnimation();
                }
                if (waveSet != null) {
                    waveSet.start();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden here so the icon does not sit at its moved-up position during afterDelay.
                // The posted step restarts riseSet, whose start makes it visible again.
                if (gradientImage != null) {
                    gradientImage.setVisibility(View.GONE);
                }
                if (handler != null) {
                    // Posting through handler lets onDestroy drop a pending restart with
                    // removeCallbacksAndMessages.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (gradientImage != null) {
                                gradientImage.clearColorFilter();
                            }
                            if (riseSet != null) {
                                riseSet.start();
                            }
                            if (progressBar != null) {
                                progressBar.setProgress(0);
                            }
                            // Cancelling the wave also ends it, which hides both rings through its
                            // end listener.
                            if (waveSet != null) {
                                waveSet.cancel();
                            }
                        }
                    }, afterDelay);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Builds the wave set but does not start it; the caller starts it. Both rings grow from 0.7 to
     * 1.4 and fade from 0.3 alpha to 0 together over waveDuration. The rings are shown at every
     * start and hidden at every end.
     */
    private void startWaveAnimation() {
        ObjectAnimator inScaleX = ObjectAnimator.ofFloat(waveRingIn, View.SCALE_X, 0.7f, 1.4f);
        ObjectAnimator inScaleY = ObjectAnimator.ofFloat(waveRingIn, View.SCALE_Y, 0.7f, 1.4f);
        ObjectAnimator inAlpha = ObjectAnimator.ofFloat(waveRingIn, View.ALPHA, 0.3f, 0);
        ObjectAnimator outScaleX = ObjectAnimator.ofFloat(waveRingOut, View.SCALE_X, 0.7f, 1.4f);
        ObjectAnimator outScaleY = ObjectAnimator.ofFloat(waveRingOut, View.SCALE_Y, 0.7f, 1.4f);
        ObjectAnimator outAlpha = ObjectAnimator.ofFloat(waveRingOut, View.ALPHA, 0.3f, 0);
        waveSet = new AnimatorSet();
        waveSet.play(inScaleX).with(inScaleY).with(inAlpha).with(outScaleY).with(outAlpha).with(outScaleX);
        waveSet.setDuration(waveDuration);
        waveRingIn.setVisibility(View.VISIBLE);
        waveRingOut.setVisibility(View.VISIBLE);
        waveSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (waveRingIn != null) {
                    waveRingIn.setVisibility(View.VISIBLE);
                }
                if (waveRingOut != null) {
                    waveRingOut.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (waveRingIn != null) {
                    waveRingIn.setVisibility(View.GONE);
                }
                if (waveRingOut != null) {
                    waveRingOut.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Shrinks the animation panel to half size around its centre, then moves it and the cover with
     * an overshoot while the result panel slides up. Offsets come from the current view sizes.
     * With an 800 x 600 panel, it moves -100 px in X (800 / 8) and -180 px in Y (-300 + 120), and
     * the cover moves +100 px in X. Integer division drops any remainder.
     */
    private void showResultAnimation() {
        animationLayout.setPivotX(animationLayout.getWidth() / 2);
        animationLayout.setPivotY(animationLayout.getHeight() / 2);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(animationLayout, View.SCALE_X, 1, 0.5f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(animationLayout, View.SCALE_Y, 1, 0.5f);

        ObjectAnimator translationX = ObjectAnimator.ofFloat(animationLayout, View.TRANSLATION_X, 0, -animationLayout.getWidth() / 8);
        ObjectAnimator coverTranslationX = ObjectAnimator.ofFloat(coverLayout, View.TRANSLATION_X, 0, animationLayout.getWidth() / 8);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(animationLayout, View.TRANSLATION_Y, 0, -animationLayout.getHeight() / 2 + animationLayout.getHeight() / 5);
        // Lifts the cover by the stats view's Y, less 22 px.
        ObjectAnimator coverTranslationY = ObjectAnimator.ofFloat(coverLayout, View.TRANSLATION_Y, 0, -statsLayout.getY() + 22);
        // The result panel starts pushed down by the stats view's Y and slides to its laid-out
        // position, 100 ms after the move begins.
        final ObjectAnimator resultTranslationY = ObjectAnimator.ofFloat(resultLayout, View.TRANSLATION_Y, statsLayout.getY(), 0);
        resultTranslationY.setStartDelay(100);
        final ObjectAnimator finishAnimator = ObjectAnimator.ofFloat(finishView, View.SCALE_X, 0, 1);
        finishAnimator.setDuration(300);
        resultTranslationY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Loading the ad here also makes the result panel visible as its slide begins.
                loadAd();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (finishView != null && finishAnimator != null) {
                    // The finish view appears only when the slide ends, and from then on leaving
                    // the page reports RESULT_OK.
                    finishAnimator.start();
                    finishView.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        AnimatorSet translationSet = new AnimatorSet();
        translationSet.setInterpolator(new OvershootInterpolator());
        translationSet.play(translationX).with(coverTranslationX).with(translationY).with(coverTranslationY);
        translationSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (resultTranslationY != null && resultLayout != null) {
                    resultTranslationY.start();
                }
                // The result texts change at the same moment the result panel starts to move.
                updateResultTexts();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleX).with(scaleY).before(translationSet);
        // The duration is applied to the set's children, so the shrink and the move each take 800
        // ms.
        animatorSet.setDuration(800);
        animatorSet.start();
    }

    /**
     * The count shown is the selection size. The minutes are the estimate made when the list
     * appeared and are not recomputed for the selection.
     */
    private void updateResultTexts() {
        if (autoScrollText != null) {
            autoScrollText.setVisibility(View.GONE);
        }
        if (separateView != null) {
            separateView.setVisibility(View.GONE);
        }
        if (listLengthView != null) {
            listLengthView.setText(R.string.ivy_battery_clean_end_title);
        }
        if (appsNumView != null) {
            appsNumView.setText(selectedApps.size() + "");
        }
        if (saveTimeView != null) {
            saveTimeView.setText(estimatedMinutes + " min");
        }
    }

    /**
     * Estimates minutes as the scanned count x 3 x a random fraction, raised to at least the
     * scanned count, so for n apps the result lies between n and 3n. For 10 apps, a fraction of
     * 0.5 gives round(15.0) = 15, while 0.2 gives 6, which is raised to 10. An empty list gives 0
     * and a null list gives 10.
     */
    private void computeSavedMinutes() {
        Random random = new Random();
        float percent = random.nextFloat();
        if (scannedApps != null) {
            estimatedMinutes = Math.round(scannedApps.size() * 3 * percent);
            if (estimatedMinutes <= 0 || estimatedMinutes < scannedApps.size()) {
                estimatedMinutes = scannedApps.size();
            }
        } else {
            estimatedMinutes = 10;
        }
    }

    /**
     * Asks AdViewLoader for a view under the battery_clean key and puts it in adLayout, replacing
     * any earlier child. When no view comes back, the ad area is left as it is. While adShown is
     * false, the result panel is made visible whether or not an ad loaded.
     */
    private void loadAd() {
        if (!adShown) {
            if (adLayout != null) {
                AdViewLoader adLoader = new AdViewLoader();
                View view = adLoader.loadView("battery_clean", null);
                if (view != null) {
                    if (adLayout.getVisibility() == View.GONE) {
                        adLayout.setVisibility(View.VISIBLE);
                    }
                    adLayout.removeAllViews();
                    adLayout.addView(view);
                }
            }


            if (resultLayout != null) {
                resultLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Created on the main thread, so it runs there. Message 0 copies the shared progress field to
     * the bar, and the value read may already be ahead of the one the thread held when it sent the
     * message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0 && progressBar != null) {
                progressBar.setProgress(progress);
            }
        }
    };

    /**
     * Counts from 0 to 100 on a worker thread. Each value is stored in progress and sent as
     * message 0, with sleepInterval ms between steps. sleepInterval is read on each pass, and an
     * interrupt only cuts the current pause short.
     */
    private void startProgressThread() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i <= 100; i++) {
                    progress = i;
                    if (handler != null) {
                        handler.sendEmptyMessage(0);
                    }
                    try {
                        Thread.currentThread().sleep(sleepInterval);
                    } catch (InterruptedException e) {
                    }
                }
            }
        });
        thread.start();
    }


    /**
     * Only state 4 is handled; other states are ignored. The selection is reset to every scanned
     * app and the list update is posted 700 ms later. The init layout then fades out over 850 ms
     * before it is hidden and scanning stops. A null scan result skips the list but still fades
     * the init layout.
     */
    private BatteryScanView.ScanCallBack scanCallback = new BatteryScanView.ScanCallBack() {
        @Override
        public void onStateChanged(int state) {
            if (state == 4) {

                AppScanner scanner = AppScanner.getInstance(BatteryCleanActivity.this);
                scannedApps = scanner.scanApps();
                if (scannedApps != null) {
                    selectedApps.clear();
                    if (scannedApps != null) {
                        for (AppItem app : scannedApps) {
                            selectedApps.add(app);
                        }
                        if (handler != null) {
                            handler.postDelayed(updateListRunnable, 700);
                        }
                    }
                }

                ObjectAnimator animator = ObjectAnimator.ofFloat(initLayout, View.ALPHA, 1, 0);
                animator.setDuration(850);
                animator.start();
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (initLayout != null)
                            initLayout.setVisibility(View.GONE);
                        if (scanView != null)
                            scanView.stopScan();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        AndroidSdk.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the clean loop: its animator sets lose their listeners, and the pending restarts
        // and progress updates are dropped, so none run after destruction.
        for (AnimatorSet set : new AnimatorSet[]{riseSet, fadeOutSet, waveSet}) {
            if (set != null) {
                set.removeAllListeners();
                set.cancel();
            }
        }
        // A null token removes every pending message and runnable, including a list update still
        // waiting out its 700 ms delay.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        clearAnimations();
        super.onDestroy();
    }

    /**
     * Drops the icon's color filter and any view animations. Exceptions are printed and swallowed,
     * so destruction carries on.
     */
    private void clearAnimations() {
        try {
            if (gradientImage != null) {
                gradientImage.clearColorFilter();
                gradientImage.clearAnimation();
            }
            if (waveRingIn != null) {
                waveRingIn.clearAnimation();
            }
            if (waveRingOut != null) {
                waveRingOut.clearAnimation();
            }
            if (animationLayout != null) {
                animationLayout.clearAnimation();
            }
            if (statsLayout != null) {
                statsLayout.clearAnimation();
            }
            if (coverLayout != null) {
                coverLayout.clearAnimation();
            }
            if (resultLayout != null) {
                resultLayout.clearAnimation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs when the last app's rise ends. It drops queued progress messages and sets the bar to
     * 100.
     */
    private void finishProgress() {
        if (handler != null) {
            handler.removeMessages(0);
        }
        if (progressBar != null) {
            progressBar.setProgress(100);
        }
    }

    /**
     * Closing or postponing only hides the card for this visit.
     */
    @Override
    public void onCloseClick(FiveStarView view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Shows the praise layout, which hides itself on tap, and opens the store entry for this app's
     * own package.
     */
    @Override
    public void onRateClick(FiveStarView view) {
        view.setVisibility(View.GONE);
        praiseLayout.setVisibility(View.VISIBLE);
        PrefsUtil.openMarket(this, getPackageName());
    }

    @Override
    public void onLaterClick(FiveStarView view) {
        view.setVisibility(View.GONE);
    }
}
