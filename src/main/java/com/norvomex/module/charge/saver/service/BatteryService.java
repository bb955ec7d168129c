/*
 * Keeps an ongoing notification with the battery level up while a charger is plugged in.
 * onStartCommand registers one receiver, and the first update uses the sticky broadcast that
 * registerReceiver returns. Every later battery broadcast goes through the same update. When the
 * charger is out, update cancels the notification and stops the service, and onDestroy then
 * unregisters the receiver.
 */
package com.norvomex.module.charge.saver.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

import com.norvomex.module.charge.saver.Util.ChargeSaverSwitch;

/**
 * The charge saver: while the phone charges it shows a notification with the app's title and
 * icon and the battery level; it removes it and stops when the charger is unplugged.
 */
public class BatteryService extends Service {
    public static final int NOTIFICATION_ID = 1300;
    private BroadcastReceiver receiver;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start finds the receiver already set and does nothing, so the receiver is
        // never registered twice.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent battery) {
                    update(battery);
                }
            };
            update(registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
        }
        return START_NOT_STICKY;
    }

    private void update(Intent battery) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A missing broadcast, or EXTRA_PLUGGED 0 (running on battery), ends the service.
        if (battery == null || battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == 0) {
            manager.cancel(NOTIFICATION_ID);
            stopSelf();
            return;
        }
        // The level is taken as a percent of the scale, with the scale held to at least 1: level
        // 45 of 100 gives 45, and level 3 of 5 gives 60.
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                / Math.max(battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100), 1);
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(ChargeSaverSwitch.getInt(this, "_charge_saver_icon_", getApplicationInfo().icon))
                .setContentTitle(ChargeSaverSwitch.getString(this, "_charge_saver_title_", ""))
                .setContentText(level + "%")
                .setOngoing(true)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
