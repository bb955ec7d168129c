/*
 * Registers a receiver for the charger-connected broadcast, and every such broadcast starts
 * BatteryService. Nothing unregisters it, so each call to init adds one more receiver on the given
 * context.
 */
package com.dornelor.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.norvomex.module.charge.saver.service.BatteryService;

/**
 * Starts the charge saver (BatteryService) whenever a charger is plugged in.
 */
public class BatteryHelper {
    private final Context context;

    public BatteryHelper(Context context) {
        this.context = context;
    }

    public void init() {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Starts the service with the context handed to onReceive, not with the field.
                context.startService(new Intent(context, BatteryService.class));
            }
        }, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
    }
}
