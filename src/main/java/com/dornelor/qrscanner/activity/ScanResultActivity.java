/*
 * Shows the text passed in under "scan_result" and adapts the screen to whether the whole text
 * matches Patterns.WEB_URL. For a URL, the content is styled as a blue underlined link. The "see"
 * button opens it in a browser, and "share" copies it and then opens a share chooser. For plain
 * text, "see" copies it and "share" becomes a cancel button. Every button path ends in finish();
 * after the first layout pass the activity tracks results longer than four lines, and it fills the
 * native ad container when AndroidSdk has an ad for "qr_scanner".
 */
package com.dornelor.qrscanner.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.client.AndroidSdk;
import com.dornelor.qrscanner.R;

public class ScanResultActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Set once in onCreate from the launching intent and read by the click handlers.
     */
    private String resultText;
    /**
     * Computed once from resultText in onCreate; it decides both the styling and what the share
     * and see buttons do.
     */
    private boolean isWebResult;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ivy_qrsanner__result_dialog_layout);
        AndroidSdk.onCreate(this);
        resultText = getIntent().getStringExtra("scan_result");
        final TextView shareView = (TextView) findViewById(R.id.share);
        shareView.setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        ImageView img = (ImageView) findViewById(R.id.img);
        final TextView seeView = ((TextView) findViewById(R.id.see));
        seeView.setOnClickListener(this);
        final TextView contentView = ((TextView) findViewById(R.id.content));
        contentView.setText(resultText);
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        // matches() requires the entire text to be a URL, so a URL followed by other words counts
        // as plain text.
        isWebResult = Patterns.WEB_URL.matcher(resultText).matches();
        Paint paint = contentView.getPaint();
        if (isWebResult) {
            contentView.setTextColor(Color.parseColor("#1aa4ec"));
            // setFlags replaces all paint flags with underline alone, which is why anti-aliasing
            // is switched on again on the next line.
            paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
            paint.setAntiAlias(true);
            seeView.setText(R.string.see);

            img.setImageResource(R.drawable.ivy_qrsanner_web);
        } else {
            contentView.setTextColor(Color.BLACK);
            seeView.setText(R.string.copy);
            // In text mode the share button is restyled as a grey, borderless cancel button, and
            // the non-web branch of onClick for it only finishes.
            shareView.setText(R.string.cancel);
            shareView.setTextColor(Color.parseColor("#dddddd"));
            shareView.setBackground(null);
            img.setImageResource(R.drawable.ivy_qrsanner_text);
        }
        // The line count is only known after layout, so it is read in the first global layout
        // callback.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first means later layout passes do not send the event
                // again.
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int lines = contentView.getLineCount();
                // A result that wraps to five lines sends one event, whose name depends on
                // isWebResult; four lines or fewer send none.
                if (lines > 4) {
                    AndroidSdk.track(isWebResult ? "扫描网址多于4行" : "扫描文本多于4行", "", "", 1);
                }

            }
        });
        LinearLayout mNativeAdContainer = (LinearLayout) findViewById(R.id.native_ad);
        if (AndroidSdk.hasNativeAd("qr_scanner", 2)) {
            View nativeAdView = AndroidSdk.peekNativeAdViewWithLayout("qr_scanner", 2, R.layout.ivy_module_ivyui_nativa_ad, null);
            if (nativeAdView != null) {
                // A peeked ad view may still be attached to an earlier parent, and addView throws
                // for a child that already has a parent, so that parent is emptied first.
                ViewParent parent = nativeAdView.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeAllViews();
                }
                // The container is made visible only when a view was actually obtained.
                mNativeAdContainer.setVisibility(View.VISIBLE);
                mNativeAdContainer.addView(nativeAdView);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidSdk.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        AndroidSdk.onPause();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // For URLs, share copies the text to the clipboard and opens the chooser before finishing;
        // for plain text the same button only closes the screen.
        if (id == R.id.share) {
            if (isWebResult) {
                copyText(ScanResultActivity.this, resultText);
                shareText(ScanResultActivity.this, "", "", resultText);
                finish();
            } else {
                finish();
            }
        } else if (id == R.id.close) {
            finish();
        } else if (id == R.id.see) {
            if (isWebResult) {
                openInBrowser(resultText);
            } else {
                copyText(ScanResultActivity.this, resultText);
            }
            // Finishes after either action, so the result screen does not stay behind the browser
            // or after a copy.
            finish();
        }
    }

    private void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Puts the text on the system clipboard, then shows a short confirmation toast.
        clipboard.setText(text);
        Toast.makeText(ScanResultActivity.this, R.string.copy_suc, Toast.LENGTH_SHORT).show();
    }

    /**
     * @param context :This is caller activity
     * @param title:Title for Share dialog
     * @param subject:Subject of the message
     * @param text:Content of the message
     */
    private void shareText(Context context, String title, String subject, String text) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // NEW_TASK lets the chooser start from whatever Context is passed in, not only from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // If starting the chooser throws, the error is only logged, and onClick still finishes
            // the activity.
            context.startActivity(Intent.createChooser(intent, title));
        } catch (Exception e) {
            Log.e("rqy", "not found action Intent.ACTION_SEND activity");
        }

    }

    private void openInBrowser(String url) {
        // WEB_URL also matches addresses with no scheme; those are opened as http. If no app
        // handles the resulting Uri, the exception is only logged.
        Uri uri = Uri.parse(url.contains("://") ? url : "http://" + url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(it);
        } catch (Exception e) {
            Log.e("rqy", "not found action Intent.ACTION_VIEW activity");
        }
    }

}
