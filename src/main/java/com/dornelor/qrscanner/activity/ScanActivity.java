/*
 * Hosts a camera scan fragment and turns each decoded QR text into a launch of ScanResultActivity,
 * passing the text under "scan_result". Images reach the same decoder by two other paths. The
 * first is an image shared to this activity through ACTION_SEND, which onCreate handles once. The
 * second is an image picked with the gallery button, which onActivityResult handles under request
 * code 112. All three paths show the same not-found toast on failure, but only the two image paths
 * send success and failure events through AndroidSdk.
 */
package com.dornelor.qrscanner.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.client.AndroidSdk;
import com.dornelor.qrscanner.R;
import com.dornelor.qrscanner.util.UriUtils;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

public class ScanActivity extends FragmentActivity implements View.OnClickListener {
	private ImageView flashlightButton;
	private ImageView galleryButton;
	/**
	 * Mirrors the torch state set through CodeUtils.isLightEnable; it starts off, and onClick
	 * flips it on each flashlight tap.
	 */
	public boolean isFlashOn = false;
	public long lastScanTime = 0;

	private CaptureFragment captureFragment;
	/**
	 * Callback for the live camera fragment; unlike the image callbacks below, it sends no
	 * tracking events.
	 */
	CodeUtils.AnalyzeCallback scanListener=new CodeUtils.AnalyzeCallback() {
		@Override
		public void onAnalyzeSuccess(Bitmap bitmap, String result) {
			Intent resultIntent = new Intent(ScanActivity.this, ScanResultActivity.class);
			resultIntent.putExtra("scan_result", result);
			startActivity(resultIntent);
		}

		@Override
		public void onAnalyzeFailed() {
			Toast.makeText(ScanActivity.this, R.string.not_find_qr_code, Toast.LENGTH_LONG).show();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ivy_qrsanner_activity_main);
		captureFragment = new CaptureFragment();
		// The fragment gets its layout arguments and callback before the transaction commits, so
		// its first decode already reports to scanListener.
		CodeUtils.setFragmentArgs(captureFragment, R.layout.ivy_qrsanner__camera);
		captureFragment.setAnalyzeCallback(scanListener);
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();

		AndroidSdk.onCreate(this);
		AndroidSdk.track("二维码扫描界面启动次数", "", "", 1);


		// Runs after setContentView, because findViewById in initViews needs the layout already
		// inflated.
		initViews();

		// Get intent, action and extras
		Intent intent = getIntent();
		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		// Only a share intent that carries an EXTRA_STREAM is treated as an image to decode; a
		// plain launch skips this block and shows only the camera.
		if (Intent.ACTION_SEND.equals(action) && extras != null && extras.containsKey(Intent.EXTRA_STREAM)) {
			try {
				// Get the shared image's path and analyze it
				final Uri imageUri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
				if (imageUri != null) {
					// The content Uri is turned into a file path because analyzeBitmap takes a
					// path string rather than a Uri.
					String result = UriUtils.getPath(this, imageUri);
					CodeUtils.analyzeBitmap(result, new CodeUtils.AnalyzeCallback() {
						@Override
						public void onAnalyzeSuccess(Bitmap bitmap, String result) {
							AndroidSdk.track("相册解析二维码成功", "", "", 1);
							Intent resultIntent = new Intent(ScanActivity.this, ScanResultActivity.class);
							resultIntent.putExtra("scan_result", result);
							startActivity(resultIntent);
						}

						@Override
						public void onAnalyzeFailed() {
							// Picture scan failed
							AndroidSdk.track("相册解析二维码失败", "", "", 1);
							Toast.makeText(ScanActivity.this, R.string.not_find_qr_code, Toast.LENGTH_LONG).show();
						}
					});
				}
			} catch (Exception e) {
				// Any failure while reading the extra or decoding is only logged under the class
				// name, and the camera screen stays up.
				Log.e(this.getClass().getName(), e.toString());
			}
		}
		// Requested on every onCreate after scan setup, whether or not a shared image was handled.
		AndroidSdk.showFullAd("pause");
	}

	@Override
	protected void onPause() {
		super.onPause();
		AndroidSdk.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AndroidSdk.onResume(this);
	}

	private void initViews() {
		flashlightButton = (ImageView) findViewById(R.id.flashlight);
		galleryButton = (ImageView) findViewById(R.id.galary);
		// Both buttons report to this activity's onClick, which tells them apart by view id.
		flashlightButton.setOnClickListener(this);
		galleryButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.galary) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			// 112 is the request code that onActivityResult checks to recognise the gallery pick.
			startActivityForResult(intent, 112);
		} else if (id == R.id.flashlight) {
			// On the first tap the flag is false, so the torch turns on, the icon switches to on
			// and the flag becomes true; the second tap reverses all three.
			if (!isFlashOn) {
				CodeUtils.isLightEnable(true);
				flashlightButton.setImageResource(R.drawable.ivy_qrsanner_flashlight_on);
				isFlashOn = true;
			} else {
				CodeUtils.isLightEnable(false);
				flashlightButton.setImageResource(R.drawable.ivy_qrsanner_flashlight_off);
				isFlashOn = false;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the request code and a non-null data intent gate decoding; resultCode is not
		// checked.
		if (requestCode == 112 && data != null) {
			Uri selectedimg = data.getData();

			Log.d("rqy", UriUtils.getPath(this, selectedimg));
			try {
				CodeUtils.analyzeBitmap(UriUtils.getPath(this, selectedimg), new CodeUtils.AnalyzeCallback() {
					@Override
					public void onAnalyzeSuccess(Bitmap bitmap, String result) {
						AndroidSdk.track("相册解析二维码成功", "", "", 1);
						Intent resultIntent = new Intent(ScanActivity.this, ScanResultActivity.class);
						resultIntent.putExtra("scan_result", result);
						startActivity(resultIntent);
					}

					@Override
					public void onAnalyzeFailed() {
						// Picture scan failed
						AndroidSdk.track("相册解析二维码失败", "", "", 1);
						Toast.makeText(ScanActivity.this, R.string.not_find_qr_code, Toast.LENGTH_LONG).show();
					}
				});
			} catch (Exception e) {
				// Exceptions from path lookup or decoding are printed and otherwise ignored, so
				// the camera view stays active.
				e.printStackTrace();
			}

		}

	}


}
