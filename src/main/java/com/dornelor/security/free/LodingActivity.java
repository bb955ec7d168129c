/*
 * Splash screen that does startup work, then uses a random draw against a configured percentage to
 * decide whether to show a native ad before opening SecurityActivity. On first launch it creates
 * four home-screen shortcuts and records that in preferences. On every launch it stores the
 * charge-saver title and icon, starts the scan and battery services, and starts the floating
 * service when its setting allows. Without an ad it moves on after 3 seconds; with one it waits 3
 * seconds, shows the ad, and counts down from 5 on the skip button. All timing runs on one
 * Handler.
 */
package com.dornelor.security.free;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.norvomex.util.JsonParser;
import com.norvomex.util.PrefsUtil;
import com.norvomex.mobi.clear.activity.MyFloatService;
import com.norvomex.mobi.clear.activity.SaomiaoService;
import com.norvomex.module.charge.saver.Util.ChargeSaverSwitch;
import com.norvomex.module.charge.saver.service.BatteryService;

import security.ivymobi.com.commonlib.BaseActivity;
import security.ivymobi.com.commonlib.DefaultJson;

public class LodingActivity extends BaseActivity {


    TextView skipButton;
    LinearLayout adContainer;
    Handler handler;
    /**
     * Seconds left on the ad countdown; onCreate sets it to 5 and countdownRunnable lowers it once
     * per tick.
     */
    int countdownSeconds;
    /**
     * The last ad view shown, kept so that a later load can destroy it before peeking a new one.
     */
    private View nativeAdView;
    /**
     * Kept as a field so the no-ad path can cancel a pending post before posting again, and
     * onDestroy can remove it.
     */
    Runnable jumpToSecurityRunnable=new Runnable() {
        @Override
        public void run() {
            goToSecurity();
        }
    };
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick decrements before it displays, so starting from 5 the button reads 4s, 3s,
            // 2s and 1s, and the fifth tick, at 0, clicks skip; the first tick is posted 1 second
            // after the ad appears.
            countdownSeconds--;
            // If the skip view is missing, the countdown stops without navigating anywhere.
            if (skipButton != null) {
                skipButton.setVisibility(View.VISIBLE);
                skipButton.setText(countdownSeconds + "s " + getString(R.string.tiaoguo));
                if (countdownSeconds == 0) {
                    // performClick goes through the skip listener, so the automatic advance and a
                    // manual tap share one path.
                    skipButton.performClick();
                } else {
                    handler.postDelayed(countdownRunnable, 1000);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_loding);
        AndroidSdk.track("主包启动次数", "", "", 1);
        // Only the presence of the "desktop" key is tested, so shortcuts are created once,
        // whatever value was stored under it.
        boolean isExist = PrefsUtil.contains(this, "comment_file", "desktop");
        Log.e("rqy", "isExist=" + isExist);
        if (!isExist) {
            DesktopItem.createShortcut(this, R.string.security_battery_saver, "com.ivybo.security.battery", R.mipmap.desk_battery);
            DesktopItem.createShortcut(this, R.string.security_app_lock, "com.norvomex.mobi.applock", R.mipmap.desk_applock);
            DesktopItem.createShortcut(this, R.string.security_call_recorder, "com.norvomex.mobi.call.record", R.mipmap.desk_call_record);
            DesktopItem.createShortcut(this, R.string.security_clean, "com.norvomex.mobi.all.file", R.mipmap.desk_junk_clean);
            PrefsUtil.putValue(this, "comment_file", "desktop", false);
        } else {
            PrefsUtil.readValue(this, "comment_file", "desktop");
        }

        ChargeSaverSwitch.putString(this, "_charge_saver_title_", getString(R.string.app_name));
        ChargeSaverSwitch.putInt(this, "_charge_saver_icon_", R.mipmap.ic_launcher);
        Intent intent = new Intent(this, SaomiaoService.class);
        startService(intent);
        startService(new Intent(this, BatteryService.class));
        // The floating service starts unless the setting is stored as false; a missing key
        // defaults to true.
        boolean isShowFloat = (Boolean) PrefsUtil.getValue(this, "settings", "KEY_FLOAT", true);
        if (isShowFloat) {
            startService(new Intent(this, MyFloatService.class));
        }
        skipButton = (TextView) findViewById(R.id.tv_tiaoguo);
        adContainer = (LinearLayout) findViewById(R.id.ll_ad);
        handler = new Handler();
        countdownSeconds = 5;
        // random is spread over 1 to 100, so with an adChance of 30 the ad path is taken on draws
        // 1 to 30, about 30% of launches; a chance of 0 never takes it and 100 or more always
        // does.
        int random = (int) (Math.random() * 100 + 1);
        // The percentage is parsed from AndroidSdk.getExtraData() as DefaultJson on every launch.
        int adChance = JsonParser.getInstance().fromJson(AndroidSdk.getExtraData(), DefaultJson.class).loading_gailv;
        if (random <= adChance) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadNativeAd();
                }
            }, 3000);
        } else {
            // INVISIBLE hides the skip button during the 3-second wait but keeps its layout space.
            skipButton.setVisibility(View.INVISIBLE);
            handler.removeCallbacks(jumpToSecurityRunnable);
            handler.postDelayed(jumpToSecurityRunnable, 3000);
        }
        // Posted work runs only after onCreate returns, so this listener is in place before any
        // countdown tick can click the button.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels any pending tick, so a manual tap is not followed by a second
                // goToSecurity from the countdown.
                handler.removeCallbacks(countdownRunnable);
                goToSecurity();
            }
        });
    }

    private void loadNativeAd() {
        // If no ad is available, or the peek returns null, the skip button is removed and the
        // activity moves on after another 3 seconds, 6 seconds after onCreate in total.
        if (AndroidSdk.hasNativeAd("loading", 2)) {
            if (nativeAdView != null) {
                AndroidSdk.destroyNativeAdView("loading", nativeAdView);
            }
            nativeAdView = AndroidSdk.peekNativeAdViewWithLayout("loading", 2, R.layout.native_ad_loading, null);
            if (nativeAdView != null) {
                ViewParent parent = nativeAdView.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeAllViews();

                }
                adContainer.addView(nativeAdView);
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.ad_left_in);
                adContainer.startAnimation(animation);
                // Fill-after keeps the container at the animation's end position once the slide-in
                // finishes.
                animation.setFillAfter(true);
                adContainer.setVisibility(View.VISIBLE);
                handler.removeCallbacks(countdownRunnable);
                // Removing any pending tick before posting keeps at most one countdown tick
                // queued.
                handler.postDelayed(countdownRunnable, 1000);
            } else {
                skipButton.setVisibility(View.GONE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goToSecurity();
                    }
                }, 3000);
            }
        } else {
            skipButton.setVisibility(View.GONE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToSecurity();
                }
            }, 3000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidSdk.onResumeWithoutTransition(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(countdownRunnable);
        handler.removeCallbacks(jumpToSecurityRunnable);
        // Also drop the pending ad-loading and navigation runnables posted anonymously
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void goToSecurity() {
        // The countdown, a skip tap and each timed path end here, and finish() removes the splash
        // so Back does not return to it.
        startActivity(new Intent(this, SecurityActivity.class));
        finish();
    }


}
