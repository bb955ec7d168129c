/*
 * Shows a rating prompt once: show() reads and sets a "rating shown" flag in PrefsUtil, so later
 * calls create nothing while that flag stays set. The layout is placed into the window of an
 * already-shown AlertDialog with a transparent background. The head image and the like button mark
 * the app as rated and open its market page; the unlike button only marks it as rated; the cancel
 * icon only closes. Each click is tracked, and the listener, when set, receives the matching
 * callback.
 */
package com.norvomex.rating;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvomex.ui.R;
import com.norvomex.ui.gif.GifImageView;
import com.norvomex.util.PrefsUtil;

/**
 * Desc: 五星对话框
 */
public class FiveStarDialog {

    private Context context;
    private Dialog dialog;
    private View rootView;

    private ImageView cancelView;
    private TextView unlikeView;
    private ImageView likeButton;
    private GifImageView headImage;
    private TextView contentView;

    private RatingListener listener;

    public FiveStarDialog(Context context) {
        this.context = context;
    }

    public FiveStarDialog show() {
        if (!PrefsUtil.isRatingShown(context)) {
            PrefsUtil.setRatingShown(context, true);
            PrefsUtil.track("好评界面展示次数", "", "", 1);
            // show() runs before the window content is replaced, because AlertDialog installs its
            // own layout when first shown and would otherwise overwrite rootView.
            dialog = new AlertDialog.Builder(context).create();
            dialog.show();
            Window w = dialog.getWindow();
            rootView = LayoutInflater.from(context).inflate(R.layout.ivy_module_ivyui_five_star_rating, null);
            WindowManager.LayoutParams p = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            w.setContentView(rootView, p);
            w.setBackgroundDrawableResource(android.R.color.transparent);

            cancelView = (ImageView) rootView.findViewById(R.id.ivy_module_ivyui_five_star_rating_cancel);
            unlikeView = (TextView) rootView.findViewById(R.id.ivy_module_ivyui_five_star_rating_unlike);
            likeButton = (ImageView) rootView.findViewById(R.id.ivy_module_ivyui_five_star_rating_good);
            headImage = (GifImageView) rootView.findViewById(R.id.ivy_module_ivyui_evaluationHeadImage);
            contentView = (TextView) rootView.findViewById(R.id.ivy_module_ivyui_content);

            headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrefsUtil.track("五星区域点击次数", "", "", 1);
                    PrefsUtil.setRated(context,true);
                    PrefsUtil.openMarket(context,context.getPackageName());
                    dismiss();
                }
            });

            cancelView.setOnClickListener(cancelListener);
            unlikeView.setOnClickListener(unlikeListener);
            likeButton.setOnClickListener(likeListener);
            dialog.setOnDismissListener(dismissListener);
        }
        // Returns this even when nothing was shown; dialog then stays null, so dismiss() does
        // nothing.
        return this;
    }

    /**
     * Does nothing when the dialog was never created or is already closed. So the dismiss
     * listener's call back into this method ends without a second dismiss.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Cancel does not mark the app as rated.
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onCancel(FiveStarDialog.this);
            }
            PrefsUtil.track("取消点击次数", "", "", 1);
            dismiss();
        }
    };

    private View.OnClickListener unlikeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onRate(FiveStarDialog.this, false);
            }

            PrefsUtil.setRated(context,true);
            PrefsUtil.track("不喜欢点击次数", "", "", 1);
            dismiss();
        }
    };

    private View.OnClickListener likeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onRate(FiveStarDialog.this, true);
            }
            PrefsUtil.setRated(context,true);
            PrefsUtil.openMarket(context,context.getPackageName());
            PrefsUtil.track("喜欢点击次数", "", "", 1);
            dismiss();
        }
    };


    /**
     * Runs for every way the dialog closes, including after the button handlers, so onDismiss2
     * comes after onCancel or onRate.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (listener != null) {
                listener.onDismiss2(FiveStarDialog.this);
            }
            dismiss();
        }
    };

    /**
     * onRate gets true from the like button and false from the unlike button; the head-image click
     * calls no listener method other than the onDismiss2 that follows the close.
     */
    public interface RatingListener {
        void onCancel(FiveStarDialog ratingDialog);

        void onRate(FiveStarDialog ratingDialog, boolean rate);

        void onDismiss2(FiveStarDialog ratingDialog);
    }


}
