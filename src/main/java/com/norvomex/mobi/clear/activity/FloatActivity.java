/*
 * Shows a memory-cleaning screen: a water view with the used-memory percent, a horizontal list of
 * process items to free, five quick-setting toggles (wifi, mobile data, brightness, sound, GPS)
 * and a native ad slot. Creation binds the views, starts a tween thread, places the particle
 * targets and colors the background from the usage band, then loads the items from SaomiaoService
 * or a fresh RamTask scan. Tapping the water view, which only becomes clickable once items are
 * loaded, kills other apps' background processes, empties the list with a timed animation and
 * animates the water and background to the new percent. When the water animation ends, the
 * particles burst outward and every toggle icon is recolored. The shared percent field picks one
 * of three colors throughout: 40 or less, 41 to 80, and above 80.
 */
package com.norvomex.mobi.clear.activity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.norvomex.mobi.clear.R;
import com.norvomex.mobi.clear.d.FileInfo;
import com.norvomex.mobi.clear.task.CleanTask;
import com.norvomex.mobi.clear.task.MemoryUtils;
import com.norvomex.mobi.clear.task.RamTask;
import com.norvomex.mobi.clear.e.SizeFormatter;

import java.util.ArrayList;
import java.util.List;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Quad;
import security.ivymobi.com.commonlib.BaseActivity;

/**
 * Lifecycle owns two background loops: the tween thread runs until onDestroy clears running, and
 * the RamTask scan, if started, is cancelled there too.
 */
public class FloatActivity extends BaseActivity {

    /**
     * Filled through adapter with the scanned process items.
     */
    HorizontalListView listView;
    /**
     * Its click listener is attached only after the items are loaded, and its WaterListener starts
     * the particle burst when the fill animation ends.
     */
    FloatWaterView waterView;
    LinearLayout backgroundLayout;

    /**
     * After loadItems this refers to SaomiaoService.processItems itself, not to a copy, or to the
     * scan's own list once the scan finishes.
     */
    List<FileInfo> items;
    AppListAdapter adapter;

    /**
     * Created only when the service has no cached items; onDestroy cancels it if it exists.
     */
    RamTask scanner;
    /**
     * Expected amount to be freed, taken from the scan total or SaomiaoService.processSize;
     * cleanClickListener subtracts it from used memory to predict the new percent.
     */
    long releasedMemory;

    /**
     * Created in onCreate, so its runnables run on the main thread; scan results and the end of
     * the particle burst are posted through it.
     */
    Handler handler;

    /**
     * Advanced only on the UI thread, from the loop in startTweenThread.
     */
    TweenManager tweenManager;
    /**
     * Loop condition of the tween thread; setting it false in onDestroy makes the thread return
     * after its current sleep.
     */
    private boolean running = true;
    /**
     * Twenty particle views whose indexes match the rows of offsets.
     */
    ImageView[] particleViews;
    FrameLayout particleFrame;
    /**
     * One row per particle: target x and y inside the particle frame, in pixels, and an alpha
     * derived from the distance to the center.
     */
    private float[][] offsets;
    /**
     * Used-memory percent that selects every tint: above 80 uses clear3, 41 to 80 uses clear2, and
     * anything else, including zero or a negative value, uses clear1.
     */
    private int percent = 0;

    ImageView wifiIcon;
    LinearLayout wifiLayout;
    TextView wifiText;

    ImageView dataIcon;
    LinearLayout dataLayout;
    TextView dataText;

    ImageView brightnessIcon;
    LinearLayout brightnessLayout;
    TextView brightnessText;

    ImageView soundIcon;
    LinearLayout soundLayout;
    TextView soundText;

    ImageView gpsIcon;
    LinearLayout gpsLayout;
    TextView gpsText;

    /**
     * Container that receives the native ad view.
     */
    LinearLayout adLayout;
    private View nativeAdView;
    /**
     * Placement key passed to every AndroidSdk ad call in this screen.
     */
    private String placementId = "clean_float_clean";

    /**
     * Must run after setContentView and before initAnimation, which paints backgroundLayout.
     */
    private void initViews() {
        listView = findViewById(R.id.horizontal_listview);
        waterView = (FloatWaterView) findViewById(R.id.water_view);
        backgroundLayout = findViewById(R.id.ll);

        // The array is sized 20 to match the fixed particle count in initAnimation and the loop
        // bound in playParticleAnimation; a new particle needs all three changed.
        particleViews = new ImageView[20];
        particleViews[0] = findViewById(R.id.iv_q1);
        particleViews[1] = findViewById(R.id.iv_q2);
        particleViews[2] = findViewById(R.id.iv_q3);
        particleViews[3] = findViewById(R.id.iv_q4);
        particleViews[4] = findViewById(R.id.iv_q5);
        particleViews[5] = findViewById(R.id.iv_q6);
        particleViews[6] = findViewById(R.id.iv_q7);
        particleViews[7] = findViewById(R.id.iv_q8);
        particleViews[8] = findViewById(R.id.iv_q9);
        particleViews[9] = findViewById(R.id.iv_q10);
        particleViews[10] = findViewById(R.id.iv_q11);
        particleViews[11] = findViewById(R.id.iv_q12);
        particleViews[12] = findViewById(R.id.iv_q13);
        particleViews[13] = findViewById(R.id.iv_q14);
        particleViews[14] = findViewById(R.id.iv_q15);
        particleViews[15] = findViewById(R.id.iv_q16);
        particleViews[16] = findViewById(R.id.iv_q17);
        particleViews[17] = findViewById(R.id.iv_q18);
        particleViews[18] = findViewById(R.id.iv_q19);
        particleViews[19] = findViewById(R.id.iv_q20);
        particleFrame = findViewById(R.id.fl_dian);

        wifiIcon = findViewById(R.id.iv_wifi);
        wifiLayout = findViewById(R.id.ll_wifi);
        wifiText = findViewById(R.id.tv_wifi);


        dataIcon = findViewById(R.id.iv_liuliang);
        dataLayout = findViewById(R.id.ll_liuliang);
        dataText = findViewById(R.id.tv_liuliang);


        brightnessIcon = findViewById(R.id.iv_xianshi);
        brightnessLayout = findViewById(R.id.ll_xianshi);
        brightnessText = findViewById(R.id.tv_xianshi);


        soundIcon = findViewById(R.id.iv_shengyin);
        soundLayout = findViewById(R.id.ll_shengyin);
        soundText = findViewById(R.id.tv_shengyin);


        gpsIcon = findViewById(R.id.iv_gps);
        gpsLayout = findViewById(R.id.ll_gps);
        gpsText = findViewById(R.id.tv_gps);

        adLayout = findViewById(R.id.ll_ad);

    }

    /**
     * Sets up everything the later animations depend on: the tween manager and its driving thread,
     * the view accessors, the particle targets and the starting background color.
     */
    public void initAnimation() {
        tweenManager = new TweenManager();
        // The thread starts before running is set again, but the field is already initialized to
        // true, so the loop does not exit on its first pass.
        startTweenThread();
        running = true;

        Tween.registerAccessor(ImageView.class, new ImageViewAccessor());
        Tween.registerAccessor(LinearLayout.class, new LinearLayoutAccessor());
        // The particles tween four values at once (x, y, scale, alpha); the engine allows three by
        // default.
        Tween.setCombinedAttributesLimit(4);



        // Rejection sampling: random points in the square frame are kept only inside the ring
        // between 63dp and half the frame (79dp). The ring covers about 29% of the square ((79² −
        // 63²)π / 158²), so about 3.5 tries are needed per particle.
        int particleCount = 20;
        int valueCount = 3;
        offsets = new float[particleCount][valueCount];
        int frameSize = dpToPx(158);
        int center = (frameSize/2);
        // i advances only when a point is accepted, so the loop always ends with all 20 rows
        // filled.
        for (int i=0;i<particleCount;) {
            int x = (int) (Math.random() * frameSize);
            int y = (int) (Math.random() * frameSize);
            // keep only points inside the ring between the inner and outer radius
            double r = Math.sqrt((x - center) * (x - center) + (y - center) * (y - center));
            // Example at density 2: frameSize 316 and center 158. The point (300, 158) has r =
            // 142, above the inner 126 and below 158, so it is kept with alpha 142/158 ≈ 0.90,
            // which is capped to 0.8. The inner bound keeps r/center above about 0.797, so every
            // alpha ends up close to 0.8.
            if (r > dpToPx(63) && r < center) {
                float alpha = (float) (r / center);
                if (alpha > 0.8) {
                    alpha = 0.8f;
                }
                offsets[i] = new float[]{x,y,alpha};
                i++;
            }
        }


        // Starting percent; every icon tint and the background band depend on it until a clean
        // replaces it.
        percent = SizeFormatter.getUsedPercent(this);



        // Boundary cases: 40 gives clear1, 41 and 80 give clear2, 81 gives clear3.
        if (percent > 40 && percent<=80 ) {
            backgroundLayout.setBackgroundColor(getResources().getColor(R.color.clear2));
        }else if (percent > 80)  {
            backgroundLayout.setBackgroundColor(getResources().getColor(R.color.clear3));
        }else {
            backgroundLayout.setBackgroundColor(getResources().getColor(R.color.clear1));
        }


    }

    /**
     * The order matters: initViews must come before initAnimation, which sets percent and paints
     * the background. The adapter and handler must exist before loadItems, which fills the adapter
     * and posts the scan result through the handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_float_activity);
        initViews();
        initAnimation();

        // A placeholder only; loadItems replaces this reference.
        items = new ArrayList<>();

        adapter = new AppListAdapter(this);

        handler = new Handler();
        listView.setAdapter(adapter);

        loadItems();
        setListeners();

        showNativeAd();
    }


    /**
     * Does nothing when no ad is ready. Otherwise it destroys the previous ad view before asking
     * for a new one, so at most one ad view is held here.
     */
    private void showNativeAd() {
       if(AndroidSdk.hasNativeAd(placementId, 2)) {
           if(null != nativeAdView) {
               AndroidSdk.destroyNativeAdView(placementId, nativeAdView);
           }
           nativeAdView = AndroidSdk.peekNativeAdViewWithLayout(placementId, 2, R.layout.native_ad, null);
           if(null != nativeAdView) {
               // A view that still has a parent cannot be added to another ViewGroup, so the old
               // parent is emptied first; this removes all of its children, not only the ad.
               ViewParent parent = nativeAdView.getParent();
               if(null != parent && parent instanceof ViewGroup) {
                   ((ViewGroup)parent).removeAllViews();
               }
               adLayout.addView(nativeAdView);

           }
       }
    }



    /**
     * Removes the long-pressed item from the adapter. Returning false reports the long click as
     * not consumed.
     */
    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {


            // The flags make the vibration play even when the view or the system has haptic
            // feedback turned off.
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);

            adapter.removeItem(position);
            adapter.notifyDataSetChanged();


            return false;
        }
    };

    /**
     * Shows the current wifi state: tinted in the band color when wifi is on, untinted with the
     * default text color when it is off.
     */
    private void updateWifiIcon() {

        // The cast requires the layout to give this icon a bitmap drawable; any other drawable
        // type throws ClassCastException.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) wifiIcon.getDrawable();

        if (DeviceStateUtils.isWifiEnabled(this)) {

            if (percent > 40 && percent <= 80) {
                bitmapDrawable.setColorFilter(getResources().getColor(R.color.clear2), PorterDuff.Mode.SRC_ATOP);
                wifiText.setTextColor(getResources().getColor(R.color.clear2));
            } else if (percent > 80) {
                bitmapDrawable.setColorFilter(getResources().getColor(R.color.clear3), PorterDuff.Mode.SRC_ATOP);
                wifiText.setTextColor(getResources().getColor(R.color.clear3));
            } else {
                bitmapDrawable.setColorFilter(getResources().getColor(R.color.clear1), PorterDuff.Mode.SRC_ATOP);
                wifiText.setTextColor(getResources().getColor(R.color.clear1));
            }

        } else {

            // A fully transparent filter color in SRC_ATOP leaves the bitmap unchanged, which
            // clears an earlier tint.
            bitmapDrawable.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
            wifiText.setTextColor(getResources().getColor(R.color.textcolor));
        }

    }


    /**
     * Links the end of the water fill animation to the particle burst.
     */
    FloatWaterView.WaterListener waterListener = new FloatWaterView.WaterListener() {
        @Override
        public void onFinished() {
            playParticleAnimation();
        }
    };

    /**
     * Clean
     */
    View.OnClickListener cleanClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Detaching the listener makes the clean run once; nothing in this class attaches it
            // again after a clean.
            waterView.setOnClickListener(null);

                // Killing processes walks every installed package, so it runs off the UI thread.
                // Its returned percent is not used here, because the new percent is predicted
                // below while the kill is still running.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        killBackgroundApps(FloatActivity.this);
                    }
                }).start();

                startRemoveAnimation();
            long available = MemoryUtils.getAvailableMemory(FloatActivity.this);
            long total = MemoryUtils.getTotalMemory();
            // Example: total 4000, available 1000, released 600 gives (4000 − 1000 − 600) × 100 /
            // 4000 = 60. The multiplication is done in long before the division, so precision is
            // not lost. If releasedMemory exceeds used memory, the result is negative and falls
            // into the clear1 band.
            percent = (int) ((total - available - releasedMemory) * 100 / total);
            waterView.animateProgress(percent);


            // The animation starts from the current background color when that is a plain color,
            // otherwise from the fixed fallback value.
            Drawable bg = backgroundLayout.getBackground();
            int color = 0xff1a9af3;
            if (bg instanceof ColorDrawable) {
                color = ((ColorDrawable) bg).getColor();
            }

            // fade the background to the color of the new usage level
            ValueAnimator colorAnim = null;
            // Each branch fades to its band color over 2000 ms. ArgbEvaluator blends each channel
            // separately; plain int interpolation would pass through unrelated colors.
            if (percent > 40 && percent <= 80) {
                colorAnim = ObjectAnimator.ofInt(backgroundLayout, "backgroundColor", new int[]{color, getResources().getColor(R.color.clear2)});
                colorAnim.setDuration(2000);
                colorAnim.setRepeatCount(0);
                colorAnim.setEvaluator(new ArgbEvaluator());
                colorAnim.start();
            } else if (percent > 80) {
                colorAnim = ObjectAnimator.ofInt(backgroundLayout, "backgroundColor", new int[]{color, getResources().getColor(R.color.clear3)});
                colorAnim.setDuration(2000);
                colorAnim.setRepeatCount(0);
                colorAnim.setEvaluator(new ArgbEvaluator());
                colorAnim.start();
            } else {
                colorAnim = ObjectAnimator.ofInt(backgroundLayout, "backgroundColor", new int[]{color, getResources().getColor(R.color.clear1)});
                colorAnim.setDuration(2000);
                colorAnim.setRepeatCount(0);
                colorAnim.setEvaluator(new ArgbEvaluator());
                colorAnim.start();
            }

        }
    };

    /**
     * 系统设置
     */
    View.OnClickListener settingsClickListener = new View.OnClickListener() {
        // Dispatches on the tapped layout's id. Some toggles change state directly, while data (on
        // newer systems) and GPS only open a system settings screen.
        @Override
        public void onClick(View view) {
            int id = view.getId();

            if (id == R.id.ll_wifi) {
                // The icon is updated before the toggle and shows the state wifi is about to
                // reach, because the system state has not changed yet.
                updateWifiIconToggled();
                ToggleUtils.toggleWifi(FloatActivity.this);
            } else if (id == R.id.ll_liuliang) {

                // From Lollipop on, the data-usage settings screen is opened by explicit
                // component. Any failure to start it, such as that screen being absent, is
                // swallowed, and nothing changes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    try {
                        Intent intent = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(new ComponentName("com.android.settings",
                                "com.android.settings.Settings$DataUsageSummaryActivity"));
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                } else {
                    // On older systems the icon shows the state after the toggle first, and mobile
                    // data is then set to the inverse of its current state.
                    updateDataIconToggled();
                    ToggleUtils.setMobileData(FloatActivity.this, !DeviceStateUtils.isMobileDataEnabled(FloatActivity.this, null));
                }

            } else if (id == R.id.ll_xianshi) {
                // switchBrightness changes the setting and swaps the icon image. The tint must be
                // applied afterwards, because the new image replaces the tinted drawable.
                switchBrightness(FloatActivity.this);
                updateBrightnessColor();
            } else if (id == R.id.ll_shengyin) {
                // Here the toggle runs first and the icon reads the new ringer state afterwards,
                // unlike wifi.
                ToggleUtils.toggleSound(FloatActivity.this);
                updateSoundIcon();
            } else if (id == R.id.ll_gps) {
                // GPS cannot be switched from here. The icon is refreshed in onResume when the
                // user returns from the location settings screen.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 0);
            }
        }
    };

    /**
     * Wifi
     */

    // Shows the state the wifi toggle is about to switch to.
    private void updateWifiIconToggled() {

        // The inverse test of updateWifiIcon: it tints when wifi is currently off, because the
        // toggle that follows will turn it on.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) wifiIcon.getDrawable();

        if (!DeviceStateUtils.isWifiEnabled(this)) {

            if (percent > 40 && percent <= 80) {
                bitmapDrawable.setColorFilter(getResources().getColor(R.color.clear2), PorterDuff.Mode.SRC_ATOP);
                wifiText.setTextColor(getResources().getColor(R.color.clear2));
            } else if (percent > 80) {
                bitmapDrawable.setColorFilter(getResources().getColor(R.color.clear3), PorterDuff.Mode.SRC_ATOP);
                wifiText.setTextColor(getResources().getColor(R.color.clear3));
            } else {
                bitmapDrawable.setColorFilter(getResources().getColor(R.color.clear1), PorterDuff.Mode.SRC_ATOP);
                wifiText.setTextColor(getResources().getColor(R.color.clear1));
            }

        } else {
            bitmapDrawable.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
            wifiText.setTextColor(getResources().getColor(R.color.textcolor));
        }
    }

    /**
     * 流量
     */
    private void updateDataIcon() {
        // Tinted in the band color when mobile data is reported enabled, untinted with the default
        // text color otherwise.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) dataIcon.getDrawable();
        if (DeviceStateUtils.isMobileDataEnabled(this, null)) {

            if (percent > 40 && percent <= 80) {
                bitmapDrawable.setColorFilter(getResources().getColor(R.color.clear2), PorterDuff.Mode.SRC_ATOP);
                dataText.setTextColor(getResources().getColor(R.color.clear2));
            } else if (percent > 80) {
                bitmapDrawable.setColorFilter(getResources().getColor(R.color.clear3), PorterDuff.Mode.SRC_ATOP);
                dataText.setTextColor(getResources().getColor(R.color.clear3));
            } else {
                bitmapDrawable.setColorFilter(getResources().getColor(R.color.clear1), PorterDuff.Mode.SRC_ATOP);
                dataText.setTextColor(getResources().getColor(R.color.clear1));
            }

        } else {
            bitmapDrawable.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
            dataText.setTextColor(getResources().getColor(R.color.textcolor));
        }


    }

    // Shows the state the mobile data toggle is about to switch to.
    private void updateDataIconToggled() {
        // The inverse of updateDataIcon: it tints when data is currently off, because the toggle
        // that follows will enable it.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) dataIcon.getDrawable();

        if(!DeviceStateUtils.isMobileDataEnabled(this, null)){

            if (percent > 40 && percent <= 80) {
                bitmapDrawable.setColorFilter(getResources().getColor(R.color.clear2), PorterDuff.Mode.SRC_ATOP);
                dataText.setTextColor(getResources().getColor(R.color.clear2));
            } else if (percent > 80) {
                bitmapDrawable.setColorFilter(getResources().getColor(R.color.clear3), PorterDuff.Mode.SRC_ATOP);
                dataText.setTextColor(getResources().getColor(R.color.clear3));
            } else {
                bitmapDrawable.setColorFilter(getResources().getColor(R.color.clear1), PorterDuff.Mode.SRC_ATOP);
                dataText.setTextColor(getResources().getColor(R.color.clear1));
            }

        }else{
            bitmapDrawable.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
            dataText.setTextColor(getResources().getColor(R.color.textcolor));
        }
    }

    /**
     * 显示
     */

    private void updateBrightnessColor() {

        // Unlike the other toggles, brightness has no off state, so its icon is always tinted in
        // the band color.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) brightnessIcon.getDrawable();


        if (percent > 40 && percent <= 80) {
            bitmapDrawable.setColorFilter(getResources().getColor(R.color.clear2), PorterDuff.Mode.SRC_ATOP);
            brightnessText.setTextColor(getResources().getColor(R.color.clear2));
        } else if (percent > 80) {
            bitmapDrawable.setColorFilter(getResources().getColor(R.color.clear3), PorterDuff.Mode.SRC_ATOP);
            brightnessText.setTextColor(getResources().getColor(R.color.clear3));
        } else {
            bitmapDrawable.setColorFilter(getResources().getColor(R.color.clear1), PorterDuff.Mode.SRC_ATOP);
            brightnessText.setTextColor(getResources().getColor(R.color.clear1));
        }

    }

    /**
     * Chooses the brightness image from the current setting. Because this replaces the drawable,
     * any earlier tint is lost; that is why loadItems calls updateBrightnessColor right after it.
     */
    private void updateBrightnessIcon() {

        int value = getScreenBrightness();





        // Ranges are 1..64 low, 65..253 medium, 254 and 255 high (the cycle writes 254), and 0
        // auto. 0 is also what getScreenBrightness returns when the mode setting is absent or
        // auto. Negative values change nothing.
        if (value > 0 && value <= 64) {
            brightnessIcon.setImageResource(R.drawable.xianshi_di);
        } else if (value > 64 && value < 254) {
            brightnessIcon.setImageResource(R.drawable.xianshi_zhong);
        } else if (value >= 254) {
            brightnessIcon.setImageResource(R.drawable.xianshi_gao);
        } else if (value == 0) {
            brightnessIcon.setImageResource(R.drawable.xianshi_zidong);
        }

    }

    /**
     * Tinted only when the ringer is in normal mode; silent and vibrate show the untinted icon.
     */
    private void updateSoundIcon() {

        BitmapDrawable bitmapDrawable = (BitmapDrawable) soundIcon.getDrawable();



        if (DeviceStateUtils.isRingerModeNormal(this)) {

            if (percent > 40 && percent <= 80) {
                bitmapDrawable.setColorFilter(getResources().getColor(R.color.clear2), PorterDuff.Mode.SRC_ATOP);
                soundText.setTextColor(getResources().getColor(R.color.clear2));
            } else if (percent > 80) {
                bitmapDrawable.setColorFilter(getResources().getColor(R.color.clear3), PorterDuff.Mode.SRC_ATOP);
                soundText.setTextColor(getResources().getColor(R.color.clear3));
            } else {
                bitmapDrawable.setColorFilter(getResources().getColor(R.color.clear1), PorterDuff.Mode.SRC_ATOP);
                soundText.setTextColor(getResources().getColor(R.color.clear1));
            }

        } else {
            bitmapDrawable.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
            soundText.setTextColor(getResources().getColor(R.color.textcolor));
        }
    }

    /**
     * Gps
     */
    private void updateGpsIcon() {
        // Tinted when location is enabled. It runs from onResume, so changes made in the settings
        // screen opened by the GPS toggle appear on return.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) gpsIcon.getDrawable();


        if (DeviceStateUtils.isGpsEnabled(this)) {

            if (percent > 40 && percent <= 80) {
                bitmapDrawable.setColorFilter(getResources().getColor(R.color.clear2), PorterDuff.Mode.SRC_ATOP);
                gpsText.setTextColor(getResources().getColor(R.color.clear2));
            } else if (percent > 80) {
                bitmapDrawable.setColorFilter(getResources().getColor(R.color.clear3), PorterDuff.Mode.SRC_ATOP);
                gpsText.setTextColor(getResources().getColor(R.color.clear3));
            } else {
                bitmapDrawable.setColorFilter(getResources().getColor(R.color.clear1), PorterDuff.Mode.SRC_ATOP);
                gpsText.setTextColor(getResources().getColor(R.color.clear1));
            }

        } else {
            bitmapDrawable.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
            gpsText.setTextColor(getResources().getColor(R.color.textcolor));
        }
    }

    /**
     * Uses the process list the service has already cached when it is not empty. Otherwise it runs
     * a new RamTask scan and fills the list when the scan finishes. Either way the water view only
     * becomes clickable once items are in the adapter.
     */
    private void loadItems() {
        items = SaomiaoService.processItems;



        adapter.clear();
        if (items.size() == 0) {
            // The scan callback reports only its finish; start, progress and cancel are ignored.
            scanner = new RamTask(this, new CleanTask.TaskCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onItemScanned(FileInfo item, long scannedSize) {

                }

                @Override
                public void onFinished(long fsize, ArrayList<FileInfo> items) {

                    // Posting through the main-thread handler makes the adapter and view changes
                    // run on the UI thread, whatever thread reports the finish.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            releasedMemory = fsize;
                            adapter.addItems(items);
                            adapter.notifyDataSetChanged();
                            // Enabling the clean only here keeps a tap from cleaning before
                            // releasedMemory is known.
                            waterView.setOnClickListener(cleanClickListener);
                        }
                    });

                }

                @Override
                public void onCancelled() {

                }
            });
            scanner.start();
        } else {
            // In the cached path the size to be freed comes from the service instead of a scan.
            releasedMemory = SaomiaoService.processSize;



            adapter.addItems(items);
            adapter.notifyDataSetChanged();
            waterView.setOnClickListener(cleanClickListener);
        }

        // Data and GPS icons are not refreshed here, because onResume, which follows onCreate,
        // already does that.
        updateWifiIcon();
        updateSoundIcon();

        updateBrightnessIcon();

        updateBrightnessColor();
    }

    /**
     * The same listener serves all five toggle layouts and tells them apart by view id.
     */
    private void setListeners() {
        waterView.setFloatWaterListener(waterListener);

        wifiLayout.setOnClickListener(settingsClickListener);
        dataLayout.setOnClickListener(settingsClickListener);
        brightnessLayout.setOnClickListener(settingsClickListener);
        soundLayout.setOnClickListener(settingsClickListener);
        gpsLayout.setOnClickListener(settingsClickListener);
    }


    /**
     * Restores the water level from percent and restarts the wave on each resume. The data and GPS
     * icons are re-read because their state can change in the settings screens this activity
     * opens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AndroidSdk.onResumeWithoutTransition(this);
        waterView.setProgress(percent);
        waterView.startWave();

        updateDataIcon();

        updateGpsIcon();


    }

    // Removes the listed items one by one, speeding up after the first ones.
    private void startRemoveAnimation() {
        // The item count is read once at the start, and each step removes the first item on the UI
        // thread. Delays run 100, 99 … 90 ms for the first eleven items, then a steady 30 ms:
        // setting 30 each pass cancels the decrement. Twenty items take about 1045 + 9 × 30 = 1315
        // ms.
        new Thread(new Runnable() {
            @Override
            public void run() {

                int count = adapter.getCount();
                int delay = 100;
                for (int i = 0; i < count; i++) {
                    if (i>10) {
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
                            // The check skips the removal when the list is already empty, for
                            // example after items were removed by long-press while the loop was
                            // running.
                            if (adapter.getItems().size() != 0) {
                                adapter.removeItem(0);
                                adapter.notifyDataSetChanged();

                            }
                        }
                    });
                    delay --;


                }

            }
        }).start();

    }

    /**
     * Puts each particle at the frame center, scaled to 0.3 and invisible, then tweens its x, y
     * and two further values to the targets in offsets over 0.5 s with Quad.OUT easing. Half a
     * second later the frame is hidden and all toggle icons are recolored.
     */
    public void playParticleAnimation() {


        // Subtracting half the particle size places each particle's center on the frame's center.
        // At density 2, center is 158 and the 30 px particle gives x = y = 143.
        final float center = dpToPx(158) / 2;
        Log.e("aaa", "aa+" + center);
        // dpToPx returns an int, so the division truncates; an odd size such as 45 px gives 22.
        final float radius = dpToPx(15) / 2;

        new Thread(new Runnable() {
            @Override
            public void run() {
                int i;
                for (i = 0; i < 20; i++) {
                    final int index = i;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            particleViews[index].setX(center - radius);
                            particleViews[index].setY(center - radius);
                            particleViews[index].setAlpha(0.0f);
                            particleViews[index].setScaleX(0.3f);
                            particleViews[index].setScaleY(0.3f);
                            particleViews[index].setVisibility(View.VISIBLE);
                            // Tween type 1 and the four target values are read by
                            // ImageViewAccessor; four values at once is why initAnimation raises
                            // the combined limit.
                            Tween.to(particleViews[index], 1, 0.5f)
                                    .target(offsets[index][0], offsets[index][1], 0.3f, 1).ease(Quad.OUT).delay(0.0f).start(tweenManager);
                        }
                    });

                }
                // The delay of 500 ms matches the 0.5 s tween, so the frame is hidden once the
                // burst is over.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        particleFrame.setVisibility(View.GONE);
                        // By now percent holds the value predicted at the clean, so the icons take
                        // the new band color.
                        updateWifiIcon();
                        updateBrightnessColor();
                        updateDataIcon();
                        updateGpsIcon();
                        updateSoundIcon();
                    }
                }, 500);
            }
        }).start();

    }



    // Drives the tween manager at roughly 60 frames per second while running.
    private void startTweenThread() {
        // The first pass only records the start time. Each later pass measures the real elapsed
        // time in seconds and posts a tweenManager update to the UI thread, because the tweens set
        // view properties. With the 16 ms sleep, delta is about 0.016 s plus scheduling delay.
        new Thread(new Runnable() {
            private long lastTime = -1L;

            public void run() {

                while (true) {
                    if (running) {
                        if (lastTime > 0) {
                            final long now = System.currentTimeMillis();
                            final float delta = ((float) (now - lastTime)) / 1000.0f;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tweenManager.update(delta);
                                }
                            });

                            lastTime = now;
                        } else {
                            lastTime = System.currentTimeMillis();
                        }
                        try {
                            Thread.sleep(16);
                        } catch (InterruptedException e) {
                        }
                    } else {
                        return;
                    }
                }
            }
        }).start();
    }

    // Kills other apps' background processes and returns the used memory percent.
    public int killBackgroundApps(Context context) {



        // Asks the system to kill background processes for every installed package except this
        // app's own, then returns the used percent from current free memory. An exception for one
        // package is ignored so the loop continues.
        long totalMemory = MemoryUtils.getTotalMemory();

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        for (PackageInfo info : packages) {
            if (!info.packageName.equals(context.getPackageName())) {
                try {
                    activityManager.killBackgroundProcesses(info.packageName);
                } catch (Exception e) {
                }
            }
        }




        long available = getAvailableMemory(activityManager);

        // Example with matching units: total 4000 and available 1500 give (4000 − 1500) × 100 /
        // 4000 = 62.
        return (int) ((totalMemory - available) * 100 / totalMemory);
    }

    /**
     * Fills a MemoryInfo from the ActivityManager and returns its availMem, the free memory in
     * bytes.
     */
    private long getAvailableMemory(ActivityManager activityManager) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }



    /**
     * Returns 0 for auto mode or a missing mode setting, −1 when manual mode has no brightness
     * value, and otherwise the stored brightness, 0 to 255.
     */
    private int getScreenBrightness() {
        ContentResolver resolver = getContentResolver();
        int brightness = 0;
        try {
            // throws when the mode setting is missing, leaving 0; auto mode gives 0 too
            if (Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                return 0;
            }
            brightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return brightness;

    }

    // Cycles auto -> low -> medium -> high -> auto.
    public void switchBrightness(Context context) {
        // Trace of the cycle. Auto gives level 0: mode becomes manual with brightness 63. A value
        // of 63 gives level 64, which writes 126. 126 gives level 127, which writes 254. 254 gives
        // level 255, which switches back to auto. Any manual value above 127 or at most 0 also
        // goes to auto.
        ContentResolver resolver;
        boolean autoMode;
        int level;
        int brightness;
        // Default used by the two branches that change the mode: the switch to manual writes 63,
        // and the switch to auto also writes 63 as the manual value.
        brightness = 63;
        resolver = context.getContentResolver();
        try {
            autoMode = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
            if (autoMode) {
                level = 0;
            } else {
                int current = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1);
                if (current > 0 && current <= 64) {
                    level = 64;
                } else if (current > 64 && current <= 127) {
                    level = 127;
                } else {
                    level = 255;
                }
            }
            switch (level) {
                case -1:
                    break;

                case 0:
                    Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    brightnessIcon.setImageResource(R.drawable.xianshi_di);
                    break;

                case 64:
                    brightness = 126;
                    brightnessIcon.setImageResource(R.drawable.xianshi_zhong);
                    break;

                case 127:
                    brightness = 254;
                    brightnessIcon.setImageResource(R.drawable.xianshi_gao);
                    break;

                case 255:
                    Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                    brightnessIcon.setImageResource(R.drawable.xianshi_zidong);
                    break;

                default:
                    brightness = level;
                    break;


            }
            // The window override makes the change visible in this activity at once; the system
            // setting is written afterwards.
            setWindowBrightness(context, brightness);
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns a 0 to 255 brightness into the window's 0 to 1 override, e.g. 126 gives about 0.494.
     * The context must be an Activity, or the cast throws.
     */
    public void setWindowBrightness(Context context, int brightness) {
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        float screenBrightness;
        // -1 hands brightness back to the system.
        if (brightness == -1) {
            screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            // Values of zero or below, other than −1, are raised to 1, about 0.004, so the
            // override never reaches 0.
            if (brightness <= 0) {
                brightness = 1;
            }
            screenBrightness = (float) brightness / 255F;
        }

        layoutParams.screenBrightness = screenBrightness;
        window.setAttributes(layoutParams);
    }


    /**
     * Only defers to the base class; loops and the scan are stopped in onDestroy instead.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Stops the wave animation, cancels a running scan, and clears running so the tween thread
     * returns after its current 16 ms sleep.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.waterView.stopWave();
        if (scanner != null) {
            scanner.cancel();
        }
        running = false;
    }


}
