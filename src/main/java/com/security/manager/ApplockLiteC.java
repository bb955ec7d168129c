/*
 * Posts a minimal foreground notification and then stops at once. In onCreate it builds the
 * notification, calls startForeground, and calls stopSelf right away; onDestroy then removes the
 * notification. createNotification builds the notification through reflection on
 * Notification.Builder and returns null on any failure. startForegroundNotification takes any
 * Service and calls startForeground only when it got a notification.
 */
package com.security.manager;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class ApplockLiteC extends Service {

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    public static Notification createNotification(final Context context) {
        Notification notification = null;
        try {
            // The builder and every method are looked up by reflection; any missing class, method
            // or failed call lands in the catch and gives null.
            final Class<?> notificationBuilderClass = Class.forName("android.app.Notification$Builder");
            final Constructor<?> constructor = notificationBuilderClass
                    .getDeclaredConstructor(Context.class);
            constructor.setAccessible(true);
            final Object builder = constructor.newInstance(context);

            final Method setSmallIcon = notificationBuilderClass.getDeclaredMethod("setSmallIcon",
                    Integer.TYPE);
            notificationBuilderClass.getDeclaredMethod("setTicker",
                    CharSequence.class);
            final Method setAutoCancel = notificationBuilderClass.getDeclaredMethod("setAutoCancel",
                    Boolean.TYPE);
            // getNotification serves as the builder's build step here.
            final Method build = notificationBuilderClass.getDeclaredMethod("getNotification");
            final Method setPriority = notificationBuilderClass.getDeclaredMethod("setPriority",
                    Integer.TYPE);
            final Method setWhen = notificationBuilderClass.getDeclaredMethod("setWhen",
                    Long.TYPE);

            setSmallIcon.invoke(builder, android.R.drawable.star_on);
            setAutoCancel.invoke(builder, true);
            setPriority.invoke(builder, Notification.PRIORITY_MIN);
            setWhen.invoke(builder, 0);

            notification = (Notification) build.invoke(builder);
            // The flags are assigned rather than OR-ed, so FLAG_AUTO_CANCEL is the only flag left
            // set.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
        } catch (final Exception e) {
            notification = null;
        }
        return notification;
    }

    public static void startForegroundNotification(Service service) {
        if (service != null) {
            try {
                Notification notification = createNotification(service.getApplicationContext());
                if (notification != null) {
                    // 1220 is the notification id. Any exception from building or from
                    // startForeground is swallowed, so callers never see a failure.
                    service.startForeground(1220, notification);
                }
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification(this);
        // stopSelf runs straight after startForeground, so the service ends in the same creation
        // pass and onDestroy removes the notification with stopForeground(true).
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }
}
