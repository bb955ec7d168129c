/*
 * Builds one custom-layout notification per instance and reposts it with new content on each
 * update call. In normal mode the security level (0, 1 or 2) sets the state text, its color and a
 * description, and a tap opens the main screen. In deep-scan mode a random pick from three cleanup
 * suggestions sets the icon, title, texts and target action. The deep-scan flag must be set before
 * the notification is built, because it also decides whether the notification is auto-cancel or
 * ongoing.
 */
package security.ivymobi.com.commonlib.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Random;

import security.ivymobi.com.commonlib.R;

public class SecurityNotification {

    private Context context;

    /**
     * Built once per instance; updateNotification edits its RemoteViews in place and posts it
     * again.
     */
    private Notification notification;

    private boolean showIcon = false;

    /**
     * Chooses between the security-level view and a random cleanup suggestion, and selects
     * auto-cancel or ongoing flags at build time.
     */
    private boolean deepScan = false;

    /**
     * deepScan is still false when buildNotification runs here, so the notification is built as
     * ongoing.
     */
    public SecurityNotification(Context context, boolean showIcon) {
        this.context = context;
        this.showIcon = showIcon;
        notification = buildNotification(context);
    }

    /**
     * @param context
     * @param showIcon
     * @param deepScanRight true to show a cleanup suggestion instead of the security level
     */
    public SecurityNotification(Context context, boolean showIcon, boolean deepScanRight) {
        this.context = context;
        this.showIcon = showIcon;
        deepScan = deepScanRight;
        // deepScan must be assigned before this call, because buildNotification reads it to choose
        // the flags.
        notification = buildNotification(context);
    }

    private Notification getNotification() {
        // Builds a fresh notification only when none exists; buildNotification also stores it in
        // the field.
        return notification != null ? notification : buildNotification(context);
    }

    /**
     * Fills the layout for the current mode, attaches a new PendingIntent for the chosen action
     * and posts under notificationFlag, so a later call with the same id replaces the earlier
     * notification.
     */
    public void updateNotification(int notificationFlag, int level) {

        if (notification == null) {
            notification = getNotification();
        }

        // Every call edits this same RemoteViews, so a view not set in this call keeps its value
        // from the previous one.
        RemoteViews mRemoteview = notification.contentView;
        Intent intent;

        if (deepScan == false) {

            // Only levels 0, 1 and 2 change the text; any other level keeps the previous state
            // text and color but still opens the main screen.
            if (level == 2) {
                mRemoteview.setTextViewText(R.id.state, context.getResources().getString(R.string.state_good));
                mRemoteview.setTextColor(R.id.state, Color.parseColor("#0977ff"));
                mRemoteview.setTextViewText(R.id.state_des, context.getResources().getString(R.string.deep_option));
            } else if (level == 1) {
                mRemoteview.setTextViewText(R.id.state, context.getResources().getString(R.string.level_bad));
                mRemoteview.setTextColor(R.id.state, Color.parseColor("#ff9009"));
                mRemoteview.setTextViewText(R.id.state_des, context.getResources().getString(R.string.have_problem_option));
            } else if (level == 0) {
                mRemoteview.setTextViewText(R.id.state, context.getResources().getString(R.string.level_much_bad));
                mRemoteview.setTextColor(R.id.state, Color.parseColor("#e44024"));
                mRemoteview.setTextViewText(R.id.state_des, context.getResources().getString(R.string.right_now_option));
            }

            intent = new Intent("com.ivybo.security.main");

        } else {

            // pick a random cleanup suggestion to show
            mRemoteview.setViewVisibility(R.id.mobile, View.VISIBLE);
            Random random = new Random();

            // nextInt(3) yields 0, 1 or 2, so each of the three suggestions is equally likely on
            // every call.
            int number = random.nextInt(3);
            if (number == 0) {
                mRemoteview.setImageViewResource(R.id.icon, R.drawable.ram_speed);
                mRemoteview.setTextViewText(R.id.title, context.getResources().getString(R.string.security_ram_clean));
                mRemoteview.setTextViewText(R.id.mobile, context.getResources().getString(R.string.current_ram));
                mRemoteview.setTextViewText(R.id.state, "15M");
                mRemoteview.setTextColor(R.id.state, Color.parseColor("#ff63cd"));
                intent = new Intent("com.ivybo.security.ram");

            } else if (number == 1) {
                mRemoteview.setImageViewResource(R.id.icon, R.drawable.junk_clean);
                mRemoteview.setTextViewText(R.id.title, context.getResources().getString(R.string.security_clean));
                mRemoteview.setTextViewText(R.id.mobile, context.getResources().getString(R.string.current_junk));
                mRemoteview.setTextViewText(R.id.state, "100M");
                // Eight hex digits are read as alpha, red, green and blue, so this color is
                // slightly translucent.
                mRemoteview.setTextColor(R.id.state, Color.parseColor("#f2e13a4a"));
                intent = new Intent("com.ivybo.security.clear");

            } else  {
                mRemoteview.setImageViewResource(R.id.icon, R.drawable.battery);
                mRemoteview.setTextViewText(R.id.title, context.getResources().getString(R.string.security_battery_saver));
                mRemoteview.setTextViewText(R.id.mobile, context.getResources().getString(R.string.battery_app));
                mRemoteview.setTextViewText(R.id.state, "10");
                mRemoteview.setTextColor(R.id.state, Color.parseColor("#ffae3e"));
                intent = new Intent("com.ivybo.security.battery");
            }

            mRemoteview.setTextViewText(R.id.state_des, context.getResources().getString(R.string.advice_clean));

            mRemoteview.setTextViewText(R.id.click_see, context.getResources().getString(R.string.button_clear));
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Uptime in milliseconds gives a request code that differs between calls, so each post
        // gets its own PendingIntent; the cast keeps the low 32 bits, so the value turns negative
        // after about 24.8 days of uptime.
        int requestCode = (int) SystemClock.uptimeMillis();
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        // For suggestions, an existing matching PendingIntent is cancelled and replaced instead of
        // updated.
        if (deepScan) {
            flag = PendingIntent.FLAG_CANCEL_CURRENT;
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, flag);

        // A tap on the whole layout and a tap on the notification body fire the same
        // PendingIntent.
        mRemoteview.setOnClickPendingIntent(R.id.layout_security_notification, pendingIntent);

        notification.contentIntent = pendingIntent;

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationFlag, notification);
    }

    private Notification buildNotification(Context context) {
        Notification.Builder builder = new Notification.Builder(context);

        // The system inflates this layout by package name, so every R.id set later must exist
        // in it.
        RemoteViews m_remote = new RemoteViews(context.getPackageName(), R.layout.layout_security_notification);

        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.mipmap.ic_launcher);

        // Placeholder with an empty Intent until updateNotification sets a real content intent.
        PendingIntent mContentIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);

        builder.setContentIntent(mContentIntent);

        // Assigns the field as well as returning it, so getNotification and the constructors see
        // the stored instance.
        notification = builder.build();

        notification.contentView = m_remote;
        // Overwrites any flags the builder set: auto-cancel dismisses a suggestion once tapped,
        // while ongoing keeps the security-level notification from being swiped away.
        notification.flags = deepScan ? Notification.FLAG_AUTO_CANCEL : Notification.FLAG_ONGOING_EVENT;

        return notification;
    }
}
