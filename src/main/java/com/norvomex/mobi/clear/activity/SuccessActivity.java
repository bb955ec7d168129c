/*
 * Shows the result of a clean: the freed size with its unit and, for code 0, a statistics block.
 * After a 600 ms delay it shows either a native ad or a full-screen ad, as the remote config
 * decides, followed by entry animations. The caller passes "size" and "code", plus "size_1" to
 * "size_3" used when code is 0. Leaving by back, the background image or the button always returns
 * result 1, which SpeedUpActivity.onActivityResult acts on. The rating prompt is only live when
 * AdConfig enables it.
 */
package com.norvomex.mobi.clear.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.norvomex.util.JsonParser;
import com.norvomex.util.PrefsUtil;
import com.norvomex.mobi.clear.R;
import com.norvomex.mobi.clear.e.SizeFormatter;
import com.norvomex.mobi.clear.view.SlowScrollView;

import security.ivymobi.com.commonlib.AdConfig;
import security.ivymobi.com.commonlib.BaseActivity;
import security.ivymobi.com.commonlib.DefaultJson;
import security.ivymobi.com.commonlib.FiveStarView;

public class SuccessActivity extends BaseActivity implements FiveStarView.OnViewClickListener {
    TextView cleanAllText;
    TextView cleanAllUnitText;
    TextView afterCleanText;
    ImageView backgroundImage;
    LinearLayout headerLayout;
    LinearLayout sizeLayout;
    LinearLayout adAllLayout;
    LinearLayout nativeAdLayout;
    FiveStarView fiveStarView;

    LinearLayout successLayout;
    LinearLayout boostLayout;
    LinearLayout statisticsLayout;
    TextView junkFilesText;
    TextView ramText;
    TextView fileCountText;
    TextView titleText;
    Button backButton;
    SlowScrollView scrollView;
    private int screenHeight;

    /**
     * Placement name used both to check for a native ad and to take it.
     */
    private String adPlacement = "clean_success";


    private void initViews() {
        cleanAllText = (TextView) findViewById(R.id.tv_clear_all);
        cleanAllUnitText = (TextView) findViewById(R.id.clear_all_danwei);
        afterCleanText = (TextView) findViewById(R.id.tv_aft);
        backgroundImage = (ImageView) findViewById(R.id.iv_backg);
        headerLayout = (LinearLayout) findViewById(R.id.tongzhi);
        sizeLayout = (LinearLayout) findViewById(R.id.ll_size);
        adAllLayout = (LinearLayout) findViewById(R.id.ad_all);
        nativeAdLayout = (LinearLayout) findViewById(R.id.ad_native_2);
        fiveStarView = (FiveStarView) findViewById(R.id.ad_native_1);
        successLayout = (LinearLayout) findViewById(R.id.success);
        boostLayout = (LinearLayout) findViewById(R.id.huojian_all);
        statisticsLayout = (LinearLayout) findViewById(R.id.clean_tongji);
        junkFilesText = (TextView) findViewById(R.id.tv_lajiwenjian);
        ramText = (TextView) findViewById(R.id.tv_ram);
        fileCountText = (TextView) findViewById(R.id.tv_num);
        titleText = (TextView) findViewById(R.id.tv_title);
        backButton = (Button) findViewById(R.id.bt_back);
        scrollView = (SlowScrollView) findViewById(R.id.scrollView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);
        initViews();

        android.view.ViewGroup.LayoutParams params = headerLayout.getLayoutParams();
        params.height = getStatusBarHeight(this);
        headerLayout.setLayoutParams(params);
        titleText.setText(R.string.clean_success_title);

        // A size of 0, which is also the default when the extra is missing, swaps the number for a
        // no-junk message and hides both the number and the after-clean text.
        long cleanSize = getIntent().getLongExtra("size", 0);
        if (cleanSize != 0) {
            cleanAllText.setText(SizeFormatter.formatSizeValue(cleanSize));
            // Units step by 1024, so 2048 bytes shows as KB.
            if (cleanSize < 1024) {
                cleanAllUnitText.setText("B");
            } else if (cleanSize < 1024 * 1024) {
                cleanAllUnitText.setText("KB");
            } else if (cleanSize < 1024 * 1024 * 1024) {
                cleanAllUnitText.setText("MB");
            } else {
                cleanAllUnitText.setText("GB");
            }
        } else {
            cleanAllUnitText.setText(R.string.nor_laji);
            cleanAllText.setVisibility(View.GONE);
            afterCleanText.setVisibility(View.GONE);
        }
        // Only code 0, the default, shows the statistics block; SpeedUpActivity sends code 2, so
        // it is hidden there. "size_3" is read as an int and widened to long.
        if (getIntent().getIntExtra("code", 0) == 0) {
            statisticsLayout.setVisibility(View.VISIBLE);
            long junkFiles = getIntent().getLongExtra("size_1", 0);
            long ram = getIntent().getLongExtra("size_2", 0);
            long fileCount = getIntent().getIntExtra("size_3", 0);

            junkFilesText.setText(SizeFormatter.formatSize(junkFiles));
            ramText.setText(SizeFormatter.formatSize(ram));
            fileCountText.setText(fileCount + "");
        } else {
            statisticsLayout.setVisibility(View.GONE);
        }
        backgroundImage.setOnClickListener(backClickListener);
        backButton.setOnClickListener(backClickListener);

        // Posted on a view with a 600 ms delay, so it runs on the UI thread after the first
        // layout. Ads and animations start from here, not directly in onCreate.
        backButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A screen closed meanwhile shows no ad and runs no animation.
                if (isFinishing()) {
                    return;
                }
                screenHeight = getWindowManager().getDefaultDisplay().getHeight();
                DefaultJson defaultJson = JsonParser.getInstance().fromJson(AndroidSdk.getExtraData(), DefaultJson.class);
                // clean_showinter 0 chooses the native ad. Any other value allows a full-screen
                // ad, but only when clean_full_success is 1.
                if (defaultJson.clean_showinter == 0) {
                    loadNativeAd();
                } else {
                    if (defaultJson.clean_full_success == 1) {
                        AndroidSdk.showFullAd("pause");
                    }

                }

                // Runs after whichever ad branch was taken.
                startEntryAnimations();
            }
        }, 600);


        // With the prompt disabled, it is hidden and gets no listener, so the three callbacks at
        // the end are not reached.
        if (!AdConfig.isEnabled(this, "comment_clean_success")) {
            fiveStarView.setVisibility(View.GONE);
        } else {
            fiveStarView.setOnViewClickListener(this);

        }
    }

    /**
     * Hides nativeAdLayout when no ad is ready or none is returned. That GONE state later tells
     * startEntryAnimations not to reveal the slot or scroll.
     */
    private void loadNativeAd() {
        if (AndroidSdk.hasNativeAd(adPlacement, 2)) {
            View nativeAdView = AndroidSdk.peekNativeAdViewWithLayout(adPlacement, 2, R.layout.native_ad_full, null);
            if (nativeAdView != null) {
                // A view can have only one parent, so an ad view still attached elsewhere has its
                // old parent emptied before being added here.
                ViewParent parent = nativeAdView.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeAllViews();
                }
                android.view.ViewGroup.LayoutParams layoutParams = nativeAdLayout.getLayoutParams();
                // Sizes the ad slot to the scroll view's measured height, which stays zero until a
                // layout pass has run.
                layoutParams.height = scrollView.getMeasuredHeight();
                nativeAdLayout.setLayoutParams(layoutParams);
                nativeAdLayout.addView(nativeAdView);
            } else {
                nativeAdLayout.setVisibility(View.GONE);
            }
        } else {
            nativeAdLayout.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Result 1 is the code SpeedUpActivity.onActivityResult checks before passing the cleaned
        // size on and closing itself.
        setResult(1);
        finish();
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    /**
     * Starts both slide-in animations, then makes the two layouts visible. Only the boost
     * animation's end drives the ad reveal.
     */
    private void startEntryAnimations() {
        Animation translationAnimation = AnimationUtils.loadAnimation(
                SuccessActivity.this, R.anim.translate_huojian);
        Animation successAnimation = AnimationUtils.loadAnimation(
                SuccessActivity.this, R.anim.translate_success);
        boostLayout.startAnimation(translationAnimation);
        successLayout.startAnimation(successAnimation);
        successLayout.setVisibility(View.VISIBLE);
        boostLayout.setVisibility(View.VISIBLE);
        translationAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // One second after the boost animation ends, an ad slot that is not GONE is shown
                // and the page scrolls down to it over 2000 ms.
                boostLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (nativeAdLayout.getVisibility() != View.GONE) {
                            nativeAdLayout.setVisibility(View.VISIBLE);

                            scrollView.smoothScrollToBottom(2000);

                        }

                    }
                }, 1000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onCloseClick(FiveStarView view) {
        fiveStarView.setVisibility(View.GONE);

    }

    @Override
    public void onRateClick(FiveStarView view) {
        // Every prompt button hides the prompt; rating first opens the store page for this app's
        // own package.
        PrefsUtil.openMarket(this, getPackageName());
        fiveStarView.setVisibility(View.GONE);
    }

    @Override
    public void onLaterClick(FiveStarView view) {
        fiveStarView.setVisibility(View.GONE);

    }
}
