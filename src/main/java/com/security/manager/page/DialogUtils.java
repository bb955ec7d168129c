/*
 * Builds and shows AlertDialogs from a DialogParams bundle of settings. showDialog moves the work
 * onto the UI thread when given an Activity, and buildDialog applies the icon, title, body,
 * buttons and listeners, shows the dialog and returns it. Long-click listeners receive the shown
 * dialog so their handlers can act on it.
 */
package com.security.manager.page;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

import com.privacy.lock.R;

public class DialogUtils {
    public static void showDialog(final Context context,
                                  final DialogParams builder) {
        // Only an Activity context is switched to the UI thread; with any other context the dialog
        // is built on the calling thread.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    buildDialog(context, builder);
                }
            });
        } else {
            buildDialog(context, builder);
        }
    }

    public static AlertDialog buildDialog(final Context context,
                                          final DialogParams builder) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, builder.themeRes).setCancelable(builder.cancelable);
        // An icon is set for any value other than -1.
        if (builder.iconRes != -1) {
            dialogBuilder.setIcon(builder.iconRes);
        }

        // A titleRes of -1 means no title, 0 means use the title text, and any other value is a
        // string resource.
        if (builder.titleRes != -1) {
            if (builder.titleRes == 0) {
                dialogBuilder.setTitle(builder.title);
            } else {
                dialogBuilder.setTitle(builder.titleRes);
            }
        }

        // A custom view replaces the message; without one, a messageRes of 0 selects the message
        // text instead of a resource.
        if (builder.customView != null) {
            dialogBuilder.setView(builder.customView);
        } else if (builder.messageRes == 0) {
            dialogBuilder.setMessage(builder.message);
        } else {
            dialogBuilder.setMessage(builder.messageRes);
        }

        // The positive button is always added. buttonMode 4 adds the negative and neutral buttons,
        // 3 adds only the neutral one, 2 only the negative one, and any other value, including the
        // default 1, leaves the positive button alone.
        dialogBuilder.setPositiveButton(builder.positiveTextRes, builder.positiveListener);
        switch (builder.buttonMode) {
            case 4:
                dialogBuilder.setNegativeButton(builder.negativeTextRes, builder.negativeListener).setNeutralButton(builder.neutralTextRes, builder.neutralListener);
                break;
            case 3:
                dialogBuilder.setNeutralButton(builder.neutralTextRes, builder.neutralListener);
                break;
            case 2:
                dialogBuilder.setNegativeButton(builder.negativeTextRes, builder.negativeListener);
                break;
        }

        AlertDialog dialog = dialogBuilder.create();
        if (builder.dismissListener != null) {
            dialog.setOnDismissListener(builder.dismissListener);
        }
        if (builder.systemOverlay) {
            // TYPE_SYSTEM_ALERT lets the dialog show outside an Activity window.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.show();
        // The long-click listeners are attached after show(), when getButton returns the created
        // buttons.
        if (builder.positiveLongClickListener != null) {
            builder.positiveLongClickListener.dialog = dialog;
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnLongClickListener(builder.positiveLongClickListener);
        }

        if (builder.negativeLongClickListener != null) {
            builder.negativeLongClickListener.dialog = dialog;
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnLongClickListener(builder.negativeLongClickListener);
        }

        if (builder.neutralLongClickListener != null) {
            builder.neutralLongClickListener.dialog = dialog;
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnLongClickListener(builder.neutralLongClickListener);
        }

        return dialog;
    }

    public static class DialogParams {
        /**
         * The defaults give a one-button dialog with yes, no and cancel labels, the launcher icon,
         * the AppCompat light alert theme, and no title or message resource.
         */
        public byte buttonMode = 1;
        public boolean cancelable;
        public boolean systemOverlay = false;
        public CharSequence title;
        public CharSequence message;
        public int positiveTextRes = android.R.string.yes;
        public int negativeTextRes = android.R.string.no;
        public int neutralTextRes = android.R.string.cancel;
        public int messageRes = 0;
        public int titleRes = 0;
        public int iconRes = R.mipmap.ic_launcher;
        public int themeRes = R.style.Theme_AppCompat_Light_Dialog_Alert;
        public View customView;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public DialogInterface.OnClickListener neutralListener;
        public DialogInterface.OnDismissListener dismissListener;
        public DialogLongClickListener positiveLongClickListener;
        public DialogLongClickListener negativeLongClickListener;
        public DialogLongClickListener neutralLongClickListener;
    }

    /**
     * A long-click listener that buildDialog gives the shown dialog before attaching it to a
     * button.
     */
    public static abstract class DialogLongClickListener<T extends Dialog> implements View.OnLongClickListener {
        public T dialog;
    }
}
