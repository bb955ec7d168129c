/*
 * Drives the scan through three flags and one runnable that reposts itself on scanImage every 1000
 * ms. onCreate must call initViews before startRotation and the icon setup, since both use the
 * views it looks up. While paused is set, a tick stops instead of queueing the next one; onResume
 * then either reposts the runnable or opens a result page held back in resultWaiting. With fewer
 * than five apps, no ticks run, only a single 3000 ms timer.
 */
package com.dornelor.security.free;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.norvomex.mobi.clear.activity.SaomiaoService;
import com.norvomex.mobi.clear.d.FileInfo;

import java.util.ArrayList;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import security.ivymobi.com.commonlib.BaseActivity;

/**
 * Scan screen: it spins the scan image, repeatedly shrinks five random app icons taken from
 * SaomiaoService.appItems, then fades out and opens VirusKillerResultActivity. A
 * FinishVirusKillEvent closes it.
 */
public class VirusKillerActivity extends BaseActivity {
  private ImageView[] iconViews;
  private ImageView scanBackground;
  private ImageView scanImage;
  private TextView scanningText;
  private TextView scanAppText;
  private ObjectAnimator rotateAnimator;
  private final ObjectAnimator[] scaleXAnimators;
  private final ObjectAnimator[] scaleYAnimators;
  /**
   * Must match the five icon views wired in initViews and the animator array sizes; pickRandomApps
   * also needs at least this many apps.
   */
  private final int iconCount = 5;
  private final int animDuration = 600;
  private int appIndex = 0;
  private final int scanDelay = 1000;

  private ArrayList<FileInfo> apps;

  private View bottomImgsLayout;
  /**
   * Highest appIndex that can still show a label: ticks end once appIndex passes 15 or reaches the
   * app count.
   */
  private final int maxRounds = 15;
  /**
   * Set by onPause, cleared by onResume. While true, a scan tick neither updates nor reposts
   * itself, and neither the fade-out nor the short scan opens the result page.
   */
  private boolean paused;
  /** Set once the ticks have ended; resultWaiting, when the scan ended while paused. */
  private boolean ended, resultWaiting;

  /**
   * The arrays are sized here, before onCreate, because initViews fills iconViews by index.
   */
  public VirusKillerActivity() {
    paused = false;
    iconViews = new ImageView[iconCount];
    scaleXAnimators = new ObjectAnimator[iconCount];
    scaleYAnimators = new ObjectAnimator[iconCount];
  }

  @Override protected void onPause() {
    super.onPause();
    paused = true;
  }

  /**
   * A scan stopped by a pause goes on from where it was; a scan that ended meanwhile opens the
   * result page.
   */
  @Override protected void onResume() {
    super.onResume();
    if (paused) {
      paused = false;
      if (resultWaiting) {
        resultWaiting = false;
        startResultPage();
      } else if (!ended && apps != null && apps.size() >= iconCount) {
        // Removing first ensures that a tick still queued is not doubled by the new post.
        scanImage.removeCallbacks(scanRunnable);
        scanImage.postDelayed(scanRunnable, scanDelay);
      }
    }
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_virus_killer);
    AndroidSdk.track("病毒查杀主界面", "", "", 1);
    // Registered so that the result screen's FinishVirusKillEvent can close this one; it is
    // unregistered in onDestroy.
    EventBus.getDefault().register(this);
    initViews();
    startRotation();
    // Holds the shared list itself; pickRandomApps clones it before removing entries, so the list
    // stays intact.
    apps = SaomiaoService.appItems;
    if (apps.size() < iconCount) {
      // Too few apps to animate: go straight to the result page.
      scanBackground.postDelayed(new Runnable() {
        @Override public void run() {
          rotateAnimator.cancel();
          // Left meanwhile, the result page opens when the screen comes back.
          if (!paused) {
            startResultPage();
          } else {
            resultWaiting = true;
          }
        }
      }, 3000);
    } else {
      bottomImgsLayout.setVisibility(View.VISIBLE);
      // apps[0] labels the first second of the scan; each tick then moves the label to the next
      // index.
      scanAppText.setText(getString(R.string.security_virus_scan_app) + apps.get(0).label);
      ArrayList<FileInfo> selectedAppInfos = pickRandomApps();

      for (int i = 0; i < iconCount; i++) {
        FileInfo appInfo = selectedAppInfos.get(i);
        iconViews[i].setImageDrawable(appInfo.icon);
        // Animators are made once per icon view and reused by every tick, each time starting again
        // from full size.
        scaleXAnimators[i] = ObjectAnimator.ofFloat(iconViews[i], "scaleX", 1.0f, 0.0f);
        scaleYAnimators[i] = ObjectAnimator.ofFloat(iconViews[i], "scaleY", 1.0f, 0.0f);
      }
      startIconAnimations();


      scanImage.postDelayed(scanRunnable, scanDelay);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onFinishVirusKillPage(FinishVirusKillEvent event) {
    finish();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    rotateAnimator.cancel();
    EventBus.getDefault().unregister(this);
  }

  private void startResultPage() {
    Intent intent = new Intent(this, VirusKillerResultActivity.class);
    startActivity(intent);

  }

  private void initViews() {
    findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
    bottomImgsLayout = findView(R.id.layout_bottom_imgs);
    iconViews[0] = (ImageView) findView(R.id.img0);
    iconViews[1] = (ImageView) findView(R.id.img1);
    iconViews[2] = (ImageView) findView(R.id.img2);
    iconViews[3] = (ImageView) findView(R.id.img3);
    iconViews[4] = (ImageView) findView(R.id.img4);
    scanningText = (TextView) findView(R.id.security_virus_scanning);
    scanAppText = (TextView) findView(R.id.security_virus_scan_app);
    scanImage = (ImageView) findView(R.id.virus_scan_img);
    scanBackground = (ImageView) findView(R.id.virus_scan_bg);

  }

  private void startIconAnimations() {
    // Both calls add to the same set, so all ten scale animators run together for 600 ms and
    // shrink every icon from full size to nothing.
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(scaleXAnimators);
    animatorSet.playTogether(scaleYAnimators);
    animatorSet.setInterpolator(new LinearInterpolator());
    animatorSet.setDuration(animDuration);
    animatorSet.start();

  }

  private void startRotation() {

    // One turn every 500 ms, repeated until the scan's end, the short-list timer or onDestroy
    // cancels it.
    rotateAnimator =
        ObjectAnimator.ofFloat(scanImage, "rotation", 0.0f, 359f);
    rotateAnimator.setDuration(500);
    rotateAnimator.setInterpolator(new LinearInterpolator());
    rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    rotateAnimator.setRepeatMode(ObjectAnimator.INFINITE);
    rotateAnimator.start();
  }

  /**
   * Draws five distinct entries: each pick is removed from a clone, so it cannot repeat. The list
   * needs at least five apps, or nextInt gets a zero bound and throws.
   */
  private ArrayList<FileInfo> pickRandomApps() {
    ArrayList<FileInfo> selectedAppInfos = new ArrayList<>();
    ArrayList<FileInfo> leftApps = (ArrayList<FileInfo>) apps.clone();
    Random rand = new Random();
    for (int i = 0; i < iconCount; i++) {
      // Example: with 7 apps the bounds over the five draws are 7, 6, 5, 4 and 3.
      int index = rand.nextInt(leftApps.size());
      FileInfo appInfo = leftApps.get(index);
      selectedAppInfos.add(appInfo);
      leftApps.remove(index);
    }
    return selectedAppInfos;
  }

  /**
   * Each tick shows a fresh random set of icons, restarts the shrink animation and moves the label
   * to the next app. The last tick instead fades out both scan images and then opens the result
   * page.
   */
  private Runnable scanRunnable = new Runnable() {
    @Override public void run() {
      if (!paused) {
        ArrayList<FileInfo> selectedAppInfos = pickRandomApps();
        for (int i = 0; i < iconCount; i++) {
          FileInfo appInfo = selectedAppInfos.get(i);
          iconViews[i].setImageDrawable(appInfo.icon);
        }
        startIconAnimations();
        Log.e("rqy", "size=" + VirusKillerActivity.this.apps.size());
        appIndex++;
        // Trace with 8 apps: ticks raise appIndex from 1 to 7 and label apps[1] to apps[7]; at 8
        // the index equals the size and the scan ends, so get stays in range. With 40 apps, labels
        // run to apps[15] and the sixteenth tick ends the scan.
        if (appIndex <= maxRounds && appIndex != VirusKillerActivity.this.apps.size()) {
          scanAppText.setText(getString(R.string.security_virus_scan_app) + VirusKillerActivity.this.apps.get(appIndex).label);
          scanImage.postDelayed(this, scanDelay);
        } else {
          // Set before the fade, so that a pause during the fade no longer lets onResume repost
          // ticks.
          ended = true;
          scanAppText.setText("");
          scanningText.setText(R.string.security_virus_kill_end);
          ObjectAnimator fadeout = ObjectAnimator.ofFloat(scanImage, "alpha", 1.0f, 0.0f);
          ObjectAnimator fadeout2 = ObjectAnimator.ofFloat(scanBackground, "alpha", 1.0f, 0.0f);
          AnimatorSet animatorSet = new AnimatorSet();
          animatorSet.play(fadeout).with(fadeout2);
          animatorSet.setDuration(1000);
          animatorSet.setInterpolator(new LinearInterpolator());
          animatorSet.start();
          // Added just after start, but the end callback still arrives because the set runs for
          // 1000 ms.
          animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
              super.onAnimationEnd(animation);
              rotateAnimator.cancel();
              // If the screen was left during the 1000 ms fade, the rotation still stops and the
              // result page opens when the screen comes back.
              if (!paused) {
                startResultPage();
              } else {
                resultWaiting = true;
              }
            }
          });
        }
      }
    }
  };
}
