/*
 * On create, plays a success animation and, depending on flags in the SDK's extra JSON, loads a
 * native ad into a container and shows a full-screen ad. When the animation ends, it posts
 * FinishVirusKillEvent, which closes the scan screen behind it. A second later it reveals the ad
 * container and scrolls slowly down to it. The rating view appears only when its ad-config key is
 * enabled, and any of its buttons hides it again.
 */
package com.dornelor.security.free;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.android.client.AndroidSdk;
import com.norvomex.util.JsonParser;
import com.norvomex.util.PrefsUtil;
import com.norvomex.mobi.clear.view.SlowScrollView;

import org.greenrobot.eventbus.EventBus;

import security.ivymobi.com.commonlib.AdConfig;
import security.ivymobi.com.commonlib.BaseActivity;
import security.ivymobi.com.commonlib.DefaultJson;
import security.ivymobi.com.commonlib.FiveStarView;

public class VirusKillerResultActivity extends BaseActivity implements View.OnClickListener, FiveStarView.OnViewClickListener {
  FiveStarView fiveStarView;
  LinearLayout nativeAdContainer;
  SlowScrollView scrollView;
  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_virus_killer_result);
    AndroidSdk.track("病毒查杀结果界面", "", "", 1);
    initViews();
    Animation animation = AnimationUtils.loadAnimation(this, R.anim.translate_success);
    findView(R.id.success).startAnimation(animation);
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {
      }

      @Override public void onAnimationEnd(Animation animation) {
        EventBus.getDefault().post(new FinishVirusKillEvent());
        scrollView.postDelayed(new Runnable() {
          @Override public void run() {
            // loadNativeAd hides the container when no ad came, so GONE here means there is
            // nothing to show; otherwise the container is made visible and scrolled into view over
            // 2000 ms.
            if (nativeAdContainer.getVisibility() != View.GONE) {
              nativeAdContainer.setVisibility(View.VISIBLE);
              scrollView.smoothScrollToBottom(2000);
            }
          }
        }, 1000);
      }

      @Override public void onAnimationRepeat(Animation animation) {

      }
    });
    if (!AdConfig.isEnabled(this, "comment_virus_result")) {
      fiveStarView.setVisibility(View.GONE);
    } else {
      fiveStarView.setOnViewClickListener(this);
    }

    String extra = AndroidSdk.getExtraData();
    JsonParser jsonParser = JsonParser.getInstance();
    // Each ad is turned on only by a value of exactly 1; any other value leaves it off.
    DefaultJson defaultJson = jsonParser.fromJson(extra, DefaultJson.class);
    if (defaultJson.security_virus_native == 1) {
      loadNativeAd();
   }
    if (defaultJson.security_virus_full == 1) {
      AndroidSdk.showFullAd("pause");
    }
  }

  private void initViews() {
    findView(R.id.layout_back).setOnClickListener(this);
    findView(R.id.bt_finish).setOnClickListener(this);
    fiveStarView = (FiveStarView) findView(R.id.ad_native_1);
    nativeAdContainer = (LinearLayout) findView(R.id.ad_native_2);
    scrollView = (SlowScrollView) findView(R.id.scrollView);
  }

  private void loadNativeAd() {
    // Needs an available ad for "virus_kill"; without one, or when no view comes back, the
    // container stays hidden so the delayed reveal skips it.
    if (AndroidSdk.hasNativeAd("virus_kill", 2)) {
      View nativeView = AndroidSdk.peekNativeAdViewWithLayout("virus_kill", 2, R.layout.native_ad_full, null);
      if (nativeView != null) {
        // Detach the ad view from any previous container before adding it here.
        ViewParent parent = nativeView.getParent();
        if (parent != null) {
          // Clears every child of the old parent, not only the ad view, before the view is added
          // here.
          if (parent instanceof ViewGroup) {
            ((ViewGroup)parent).removeAllViews();
          }
        }
        nativeAdContainer.addView(nativeView);
      } else {
        nativeAdContainer.setVisibility(View.GONE);
      }
    } else {
      nativeAdContainer.setVisibility(View.GONE);
    }
  }

  @Override public void onCloseClick(FiveStarView view) {
    view.setVisibility(View.GONE);
  }

  @Override public void onRateClick(FiveStarView view) {
    PrefsUtil.openMarket(this, getPackageName());
    view.setVisibility(View.GONE);
  }

  @Override public void onLaterClick(FiveStarView view) {
    view.setVisibility(View.GONE);
  }

  @Override public void onClick(View v) {
    int id = v.getId();
    // The back arrow and the finish button both just close this screen.
    if (id == R.id.layout_back || id == R.id.bt_finish) {
      finish();
    }
  }
}
