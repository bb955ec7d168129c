/*
 * Shows the result of a device scan and lets the user clean up what it found. On create it plays a
 * spinning-icon animation, then shrinks the head circle and reveals the result area. On every
 * resume it rebuilds the cards to show from the running-app count, SaomiaoService's process and
 * junk sizes, and permission checks. It then turns the number of problem cards into scanLevel (0,
 * 1 or 2), recolors the header and button toward that level's color, and slides the cards in one
 * after another. The done flags set in onActivityResult make the next resume slide cleaned cards
 * out, and a one-key clean removes all problem cards through ChainAnimatorListener. A battery
 * receiver, registered from onResume to onPause, keeps the temperature text current, and onPause
 * posts the level on the default EventBus.
 */
package com.dornelor.security.free;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.norvomex.call.record.CallRecordActivity;
import com.norvomex.mobi.clear.activity.AppMngActivity;
import com.norvomex.mobi.clear.activity.ClearFileActivity;
import com.norvomex.mobi.clear.activity.SaomiaoService;
import com.norvomex.mobi.clear.activity.SpeedUpActivity;
import com.norvomex.util.PrefsUtil;
import com.norvomex.mobi.clear.e.SizeFormatter;
import com.dornelor.battery.BatteryCleanActivity;
import com.dornelor.battery.CoolingActivity;
import com.dornelor.battery.model.AppInfo;
import com.dornelor.battery.utils.RunningAppManager;
import com.security.manager.SecurityPatternActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import security.ivymobi.com.commonlib.AdConfig;
import security.ivymobi.com.commonlib.BaseActivity;
import security.ivymobi.com.commonlib.FiveStarView;
import security.ivymobi.com.commonlib.notify.IntBox;
import security.ivymobi.com.commonlib.notify.SecurityNotification;

/**
 * Acts as the click listener for every card, the head, the back row and the bottom button, and as
 * the listener for the rating view's three buttons.
 */
public class ScannerResult extends BaseActivity implements View.OnClickListener, FiveStarView.OnViewClickListener {


    // 0 = risky, 1 = trouble, 2 = safe
    public int scanLevel = 1;
    /**
     * Set by onActivityResult when BatteryCleanActivity returns RESULT_OK, or at the end of a
     * one-key clean; the next onResume then slides the battery card out instead of counting it as
     * a problem.
     */
    private boolean batteryDone = false;
    /**
     * Same role as batteryDone, for the RAM card and request code 101.
     */
    private boolean ramDone = false;
    /**
     * Same role as batteryDone, for the junk card and request code 102.
     */
    private boolean junkDone = false;
    /**
     * Screen width in pixels minus 12dp; slideIn starts each card this far to the left, so the
     * card begins off screen.
     */
    private int screenWidth;
    private TextView temperatureText;
    private TextView junkTitle, ramTitle, batteryTitle;
    private ImageView scanIcon;
    private LinearLayout nativeAdContainer;
    private View nativeAdView;
    private FiveStarView fiveStarView;
    private View oneKeyCleanLayout, headLayout, callRecordLayout, batteryLayout,
            appLockLayout, appManagerLayout, backLayout, scanResultLayout;

    private Button oneKeyCleanButton;
    private NestedScrollView scrollView;

    /**
     * Color the header and button were last animated to. Each recolor starts from it and then
     * stores the new target, so the next animation continues from the shown color.
     */
    private int statusColor = Color.parseColor("#0977ff");
    private View coolingLayout;
    /**
     * Factor the head circle is enlarged by while the scan animation runs.
     */
    private float headScale = 1.4f;

    /**
     * Head width before enlargement; the end of the scan animation shrinks both width and height
     * back to it.
     */
    private int headWidth;
    private View junkLayout, ramLayout, foundLayout;
    private TextView problemCount, appLockStatus, callRecordStatus, callRecordHeadText, healthState, headLockText;
    /**
     * Stays true until the first slideIn cascade starts, so the cascade runs once per activity
     * instance rather than on every resume.
     */
    private boolean firstPending = true;
    /**
     * Cards in the order they slide in; each finished slideIn looks up its own view here and
     * starts the one after it.
     */
    private ArrayList<View> animList = new ArrayList<View>();
    /**
     * Only the problem cards (battery, RAM, junk, in that order); one-key clean removes them from
     * the last toward the first.
     */
    private ArrayList<View> scanItems = new ArrayList<View>();
    /**
     * Last "temperature" extra from the battery broadcast, in tenths of a degree, or -1 when none
     * is known; onActivityResult needs a known value before it shows a cooled reading.
     */
    private int batteryTemp = -1;

    /**
     * Keeps registerReceiver and unregisterReceiver paired across resume and pause, so the
     * receiver is never registered twice or unregistered while not registered.
     */
    private boolean receiverRegistered = false;
    /**
     * Set when the scan animation ends; taps on the head before that are ignored.
     */
    private boolean scanFinished = false;
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is in tenths of a degree, so integer division by 10 gives whole degrees: a
            // value of 352 shows as 35℃.
            batteryTemp = intent.getIntExtra("temperature", -1);
            if (batteryTemp == -1) {
                temperatureText.setText(R.string.ivy_battery_default_battery_info);
            } else {
                temperatureText.setText(batteryTemp / 10 + "℃");
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_result);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels - PrefsUtil.dp2px(this, 12);
        initViews();
        // A native ad is shown only when one is ready for this placement. The peeked view is first
        // removed from any old parent, because a view can be attached to only one parent.
        nativeAdContainer = (LinearLayout) this.findViewById(R.id.native_ad);
        if (AndroidSdk.hasNativeAd("security_scan_result", 2)) {
            nativeAdView = AndroidSdk.peekNativeAdViewWithLayout("security_scan_result", 2, R.layout.ivy_module_ivyui_nativa_ad, null);
            if (nativeAdView != null) {
                ViewParent viewParent = nativeAdView.getParent();
                if (viewParent != null && viewParent instanceof ViewGroup) {
                    ((ViewGroup) viewParent).removeAllViews();
                }
                nativeAdContainer.addView(nativeAdView);
            }
        }
        // Runs after initViews, because the animation uses the head, icon and found views that it
        // looks up.
        playScanAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!receiverRegistered) {
            // The sticky battery broadcast is delivered on registration, so the temperature text
            // fills in right away.
            registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            receiverRegistered = true;
        }
        // animList and scanItems are rebuilt on every resume from the current state and
        // permissions.
        animList.clear();
        scanItems.clear();
        // The order of the adds here is the slide-in order: ad, cooling, rating, app manager, app
        // lock, call record, then any problem cards.
        if (nativeAdView != null) {
            animList.add(nativeAdContainer);
        }
        animList.add(coolingLayout);
        if (AdConfig.isEnabled(this, "comment_scan_result")) {
            animList.add(fiveStarView);
            fiveStarView.setOnViewClickListener(this);
        }
        animList.add(appManagerLayout);
        // On Lollipop and later without usage access, the app lock card and the head text show
        // their prompt strings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !com.norvomex.permission.PermissionUtils.hasUsagePermission(this)) {
            appLockStatus.setText(R.string.scan_new_app);
            headLockText.setText(R.string.head_boot);
        }
        animList.add(appLockLayout);
        if (com.norvomex.permission.PermissionUtils.hasPermission(this, android.Manifest.permission.RECORD_AUDIO)) {
            callRecordStatus.setText(R.string.call_record_has_boot);
            callRecordHeadText.setText(R.string.head_see);
        }
        animList.add(callRecordLayout);

        // Both counters are incremented together, so each ends as the number of problem cards,
        // from 0 to 3.
        int problemSize = 0;
        int statusSize = 0;
        if (batteryDone) {
            // A cleaned card slides off to the left and is then removed from layout. It is not
            // added to animList or scanItems, so it is neither counted nor slid in.
            slideOut(batteryLayout, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    batteryLayout.setVisibility(View.GONE);
                }
            });
        } else {
            // A null list counts as zero running apps, which hides the card.
            List<AppInfo> infoList = RunningAppManager.getInstance(this).getRunningApps();
            int size = 0;
            if (infoList != null) {
                size = infoList.size();
            }
            if (size == 0) {
                batteryLayout.setVisibility(View.GONE);
            } else if (size > 0) {
                // The "%" in the string is replaced by the app count; with 5 running apps the 5
                // appears in its place.
                batteryTitle.setText(getString(R.string.scan_many_app).replace("%", "" + size));
                animList.add(batteryLayout);
                scanItems.add(batteryLayout);
                problemSize++;
                statusSize++;
            }
        }
        if (ramDone) {
            slideOut(ramLayout, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    ramLayout.setVisibility(View.GONE);
                }
            });
        } else if (SaomiaoService.processSize > 0) {
            problemSize++;
            statusSize++;
            ramTitle.setText(SizeFormatter.formatSize(SaomiaoService.processSize));
            animList.add(ramLayout);
            scanItems.add(ramLayout);
        } else {
            ramLayout.setVisibility(View.GONE);
        }
        // Read before the done check, but only used when junk has not been cleaned yet.
        long junkSize = SaomiaoService.getTotalSize();
        if (junkDone) {
            slideOut(junkLayout, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    junkLayout.setVisibility(View.GONE);
                }
            });
        } else if (junkSize > 0) {
            problemSize++;
            statusSize++;
            junkTitle.setText(SizeFormatter.formatSize(junkSize));
            animList.add(junkLayout);
            scanItems.add(junkLayout);
        } else {
            junkLayout.setVisibility(View.GONE);
        }

        problemCount.setText(problemSize + "");
        // Three problems give level 0, two give level 1, and one or none give level 2.
        if (statusSize > 2) {
            scanLevel = 0;
        } else if (statusSize > 1) {
            scanLevel = 1;
        } else {
            scanLevel = 2;
        }

        // Pushes the new level to the notification every time the activity resumes.
        new SecurityNotification(this, false).updateNotification(100, scanLevel);

        // 根据安全等级设置状态
        if (scanLevel == 0) {
            // Each branch animates both views from the current statusColor to the level's color
            // over 4 seconds; the health text is set only when those animations end.
            int levelColor = Color.parseColor("#e44024");
            animateColor(scanResultLayout, statusColor, levelColor);
            animateColor(oneKeyCleanButton, statusColor, levelColor);
            statusColor = levelColor;
        } else if (scanLevel == 1) {
            int levelColor = Color.parseColor("#ff9009");
            animateColor(scanResultLayout, statusColor, levelColor);
            animateColor(oneKeyCleanButton, statusColor, levelColor);
            statusColor = levelColor;
        } else if (scanLevel == 2) {
            int levelColor = Color.parseColor("#0977ff");
            animateColor(scanResultLayout, statusColor, levelColor);
            animateColor(oneKeyCleanButton, statusColor, levelColor);
            statusColor = levelColor;
            // At level 2 the bottom clean bar stays hidden; the scroll touch listener also leaves
            // it alone at this level.
            oneKeyCleanLayout.setAlpha(0);
        }
        if (firstPending) {
            // Only the first card is started here; each slideIn starts the next card in animList
            // when it ends.
            if (!animList.isEmpty()) {
                View v = animList.get(0);
                slideIn(v);
                firstPending = false;
            }
        }
    }

    /**
     * Looks up every view and wires click listeners to this activity. It enlarges the head by
     * headScale while keeping its original width, and hides the found area and clean bar until the
     * scan ends. It must run before playScanAnimation and onResume, which both use these fields.
     */
    private void initViews() {
        temperatureText = (TextView) findViewById(R.id.cool_left);
        fiveStarView = (FiveStarView) findViewById(R.id.five_star_view);
        // one Key Clean button

        oneKeyCleanButton = (Button) findViewById(R.id.one_key_clean);
        oneKeyCleanButton.setOnClickListener(this);
        oneKeyCleanLayout = (View) findViewById(R.id.layout_one_key_clean);
        // Kept hidden until the scan animation ends; the end of the head shrink then shows it if
        // problems remain.
        oneKeyCleanLayout.setAlpha(0);
        scrollView = (NestedScrollView) findViewById(R.id.scrollview);
        // While the user drags, the clean bar is hidden; on any other touch event it fades back in
        // over 500 ms if hidden. Returning false lets the scroll view still handle the touch
        // itself.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (2 != scanLevel) {
                    float alpha = oneKeyCleanLayout.getAlpha();
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        if (alpha != 0) {
                            oneKeyCleanLayout.setAlpha(0);
                        }
                    } else {
                        if (alpha == 0) {
                            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(oneKeyCleanLayout, "alpha", 0, 1);
                            alphaAnimator.setDuration(500);
                            alphaAnimator.start();
                        }
                    }

                }
                return false;
            }
        });

        headLayout = findViewById(R.id.layout_head);
        headLayout.setOnClickListener(this);
        // With headScale 1.4, a 200 px head becomes 280 px wide, and its height is scaled the same
        // way from its own value.
        ViewGroup.LayoutParams headParams = headLayout.getLayoutParams();
        headWidth = headParams.width;
        headParams.width = (int) (headParams.width * headScale);
        headParams.height = (int) (headParams.height * headScale);
        headLayout.setLayoutParams(headParams);
        scanIcon = (ImageView) findViewById(R.id.icon_scan);
        problemCount = (TextView) findViewById(R.id.wenti_num);
        appLockStatus = (TextView) findViewById(R.id.applock_num);
        callRecordStatus = (TextView) findViewById(R.id.call_record_not_boot);
        callRecordHeadText = (TextView) findViewById(R.id.call_record_head_boot);
        healthState = (TextView) findViewById(R.id.health_state);
        headLockText = (TextView) findViewById(R.id.head_lock);

        backLayout = findViewById(R.id.layout_back);
        backLayout.setOnClickListener(this);
        scanResultLayout = findViewById(R.id.layout_scan_result);
        // Pads the back row by the status bar height so its content sits below the status bar.
        backLayout.setPadding(0, getStatusBarHeight(this), 0, 0);

        junkLayout = findViewById(R.id.layout_junk_clean);
        junkLayout.setOnClickListener(this);
        ramLayout = findViewById(R.id.layout_ram_clean);
        ramLayout.setOnClickListener(this);
        coolingLayout = findViewById(R.id.layout_cooling);
        coolingLayout.setOnClickListener(this);
        callRecordLayout = findViewById(R.id.layout_call_record);
        callRecordLayout.setOnClickListener(this);
        batteryLayout = findViewById(R.id.layout_battery_saver);
        batteryLayout.setOnClickListener(this);
        appLockLayout = findViewById(R.id.layout_app_lock);
        appLockLayout.setOnClickListener(this);
        appManagerLayout = findViewById(R.id.layout_app_manager);
        appManagerLayout.setOnClickListener(this);
        foundLayout = findViewById(R.id.layout_found);
        foundLayout.setVisibility(View.GONE);
        junkTitle = (TextView) findViewById(R.id.junk_title_left);
        ramTitle = (TextView) findViewById(R.id.ram_title_left);
        batteryTitle = (TextView) findViewById(R.id.battery_title_left);
    }

    /**
     * Does nothing when there are no problem cards. Otherwise it resets SaomiaoService's scan
     * state, kills processes, and slides out the last problem card; ChainAnimatorListener then
     * works back through scanItems.
     */
    private void startOneKeyClean() {
        int size = scanItems.size();
        if (size != 0) {
            SaomiaoService.resetScanState(this);
            SaomiaoService.killAllProcesses();
            View animView = scanItems.get(size - 1);
            slideOut(animView, new ChainAnimatorListener(animView));
        }
    }

    @Override
    public void onCloseClick(FiveStarView fiveStarView) {
        // All three rating buttons hide the view; only the rate button also opens the store page
        // for this package.
        fiveStarView.setVisibility(View.GONE);
    }

    @Override
    public void onRateClick(FiveStarView fiveStarView) {

        fiveStarView.setVisibility(View.GONE);
        PrefsUtil.openMarket(this, getPackageName());
    }

    @Override
    public void onLaterClick(FiveStarView fiveStarView) {
        fiveStarView.setVisibility(View.GONE);

    }

    /**
     * Uses the top of the window's visible frame. When that is 0, it falls back by reflection to
     * the framework's status_bar_height dimension. If the reflection throws, the trace is printed
     * and 0 is returned.
     */
    @Override
    public int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int top = frame.top;
        if (top == 0) {
            // fall back to the framework's status bar dimension
            try {
                Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                Object dimen = dimenClass.newInstance();
                // The field's value is a resource id; its string form is parsed back to an int and
                // then looked up as a pixel size.
                int resId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimen).toString());
                top = activity.getResources().getDimensionPixelSize(resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return top;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (receiverRegistered) {
            unregisterReceiver(batteryReceiver);
            receiverRegistered = false;
        }
        // Publishes the current level on the default EventBus each time the activity pauses,
        // including after a one-key clean has set it to 2.
        EventBus.getDefault().post(new IntBox(scanLevel));
    }

    /**
     * Plays loadingAnimator first, then selfRotation and circleAlpha together. When the whole set
     * ends, it shows the found area, sets scanFinished, and shrinks the head from its enlarged
     * width to headWidth over 200 ms.
     */
    public void playScanAnimation() {
        ObjectAnimator loadingAnimator = ObjectAnimator.ofFloat(scanIcon, "rotation", 0, 360);
        // A repeat count of 10 means 11 turns of 500 ms each before the next animators start.
        loadingAnimator.setRepeatCount(10);
        loadingAnimator.setRepeatMode(ValueAnimator.INFINITE);
        loadingAnimator.setInterpolator(new LinearInterpolator());
        loadingAnimator.setDuration(500);

        ObjectAnimator selfRotation = ObjectAnimator.ofFloat(scanIcon, "alpha", 1, 0);
        selfRotation.setInterpolator(new LinearInterpolator());
        selfRotation.setDuration(800);

        ObjectAnimator circleAlpha = ObjectAnimator.ofFloat(scanIcon, "rotation", 0, 360);
        circleAlpha.setRepeatCount(1);
        circleAlpha.setInterpolator(new LinearInterpolator());
        circleAlpha.setDuration(400);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(selfRotation).with(circleAlpha).after(loadingAnimator);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                foundLayout.setVisibility(View.VISIBLE);
                scanFinished = true;
                // Animates one int from the current enlarged width down to headWidth. The same
                // value is applied to both width and height, so the head stays square while it
                // shrinks.
                ValueAnimator loadingAnimator = ValueAnimator.ofInt(headLayout.getLayoutParams().width, headWidth);
                loadingAnimator.setDuration(200);
                loadingAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                loadingAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The bottom clean bar appears only when problems remain, meaning the
                        // level is not 2.
                        oneKeyCleanLayout.setAlpha(scanLevel == 2 ? 0 : 1);
                    }
                });
                loadingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int val = (Integer) animation.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams = headLayout.getLayoutParams();
                        layoutParams.width = val;
                        layoutParams.height = val;
                        headLayout.setLayoutParams(layoutParams);
                    }
                });
                loadingAnimator.start();
            }
        });
    }

    /**
     * Animates the view's background with ArgbEvaluator over 4000 ms. When it ends, it sets the
     * health text and size from scanLevel as it is at that moment, so the text follows the latest
     * level even if the level changed during the animation.
     */
    public void animateColor(final View view, int beginColor, int finalColor) {
        ValueAnimator colorAnimation = ObjectAnimator.ofInt(view, "backgroundColor", beginColor, finalColor);
        colorAnimation.setDuration(4000);
        colorAnimation.setRepeatCount(0);
        colorAnimation.setEvaluator(new ArgbEvaluator());
        colorAnimation.start();
        colorAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (scanLevel == 0) {
                    healthState.setTextSize(28);
                    healthState.setText(R.string.level_much_bad);
                } else if (scanLevel == 1) {
                    healthState.setTextSize(30);
                    healthState.setText(R.string.level_bad);
                } else if (scanLevel == 2) {
                    healthState.setTextSize(30);
                    healthState.setText(R.string.state_good);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. The back row finishes the activity, and each card opens its own
        // screen.
        int resId = v.getId();
        if (resId == R.id.layout_back) {
            finish();
        } else if (resId == R.id.layout_junk_clean) {
            openJunkClean();
        } else if (resId == R.id.layout_ram_clean) {
            openRamClean();
        } else if (resId == R.id.layout_call_record) {
            openCallRecord();
        } else if (resId == R.id.layout_battery_saver) {
            openBatterySaver();
        } else if (resId == R.id.layout_app_lock) {
            openAppLock();
        } else if (resId == R.id.layout_app_manager) {
            openAppManager();
        } else if (resId == R.id.layout_cooling) {
            // Uses request code 2, which onActivityResult checks for a cooling result.
            startActivityForResult(new Intent(this, CoolingActivity.class), 2);
        } else if (resId == R.id.layout_head) {
            // The head starts a clean only after the scan animation has finished; the bottom
            // button has no such check.
            if (scanFinished) {
                AndroidSdk.track("点击球进行一键清理", "", "", 1);
                startOneKeyClean();
            }
        } else if (resId == R.id.one_key_clean) {
            AndroidSdk.track("点击底部进行一键清理", "", "", 1);
            startOneKeyClean();
        }
    }

    private void openAppManager() {
        Intent intent = new Intent(this, AppMngActivity.class);
        intent.putExtra("title", getString(R.string.security_app_manager));
        startActivity(intent);
    }

    private void openAppLock() {
        Intent i = new Intent(this, SecurityPatternActivity.class);
        startActivity(i);
    }

    private void openRamClean() {
        Intent i = new Intent(this, SpeedUpActivity.class);
        i.putExtra("title", getString(R.string.security_ram_clean));
        i.putExtra("isSaomiao", false);
        // Request code 101 marks RAM as cleaned when the screen returns RESULT_OK.
        startActivityForResult(i, 101);
    }

    private void openJunkClean() {
        Intent i = new Intent(this, ClearFileActivity.class);
        i.putExtra("title", getString(R.string.security_clean));
        i.putExtra("isSaomiao", false);
        // Request code 102 marks junk as cleaned when the screen returns RESULT_OK.
        startActivityForResult(i, 102);
    }

    private void openBatterySaver() {
        Intent i = new Intent(this, BatteryCleanActivity.class);
        // Request code 100 marks the battery as cleaned when the screen returns RESULT_OK.
        startActivityForResult(i, 100);
    }

    private void openCallRecord() {
        Intent intent = new Intent(this, CallRecordActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            batteryDone = true;
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            ramDone = true;
        } else if (requestCode == 102 && resultCode == RESULT_OK) {
            junkDone = true;
        } else if (requestCode == 2 && resultCode == 2
                && batteryTemp != -1 && data.hasExtra("_cooling_")) {
            final int temp = data.getIntExtra("_cooling_", 0);
            // After 800 ms the reduced reading is shown: batteryTemp 352 with a cooling value of 3
            // gives 35 - 3 = 32℃.
            backLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    temperatureText.setText((batteryTemp / 10 - temp) + "℃");
                }
            }, 800);

        }
    }

    /**
     * Moves the view left by its right coordinate, so it ends fully off the left edge after 600
     * ms; the listener runs when the slide ends.
     */
    public void slideOut(View v, Animator.AnimatorListener l) {
        ObjectAnimator slideOut = ObjectAnimator.ofFloat(v, "translationX", 0, -v.getRight());
        slideOut.setInterpolator(new LinearInterpolator());
        slideOut.setDuration(600);
        slideOut.start();
        slideOut.addListener(l);
    }

    /**
     * Makes the view visible and slides it from -screenWidth to 0 over 800 ms. When it ends, it
     * starts the view that follows it in animList, so one call runs the whole list. Returns the
     * inner translation animator.
     */
    private ObjectAnimator slideIn(final View v) {
        v.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "translationX", -screenWidth, 0);
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.setDuration(800);
        set.play(animator);
        set.start();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // indexOf finds the first match, and the cascade stops after the last entry.
                int index = animList.indexOf(v);
                if (index != -1 && index < animList.size() - 1) {
                    View view = animList.get(index + 1);
                    slideIn(view);
                }
            }
        });
        return animator;
    }

    /**
     * One instance is reused for the whole clean. Its view field moves to the previous scan item
     * at each step, so slideOut always receives the same listener.
     */
    class ChainAnimatorListener extends AnimatorListenerAdapter {

        public View view;

        public ChainAnimatorListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            view.setVisibility(View.GONE);
            // With scanItems [battery, ram, junk], the clean starts at junk, index 2. When it ends
            // the index is 1, so the RAM card slides out after 200 ms, then the battery card, and
            // then an index of -1 ends the chain.
            int index = scanItems.indexOf(view) - 1;
            if (index >= 0) {
                view = scanItems.get(index);
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        slideOut(view, ChainAnimatorListener.this);
                    }
                }, 200);
            } else {
                // After the first problem card is gone, the level becomes 2, the count becomes 0
                // and the header is recolored. All three done flags are set so that later resumes
                // do not count these cards again.
                scanLevel = 2;
                new SecurityNotification(ScannerResult.this, false).updateNotification(100, scanLevel);
                problemCount.setText(0 + "");
                int levelColor = Color.parseColor("#0977ff");
                animateColor(scanResultLayout, statusColor, levelColor);
                animateColor(oneKeyCleanButton, statusColor, levelColor);
                statusColor = levelColor;
                batteryDone = true;
                ramDone = true;
                junkDone = true;
                oneKeyCleanLayout.setAlpha(0);
            }
        }
    }
}
