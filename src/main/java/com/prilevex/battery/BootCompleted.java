/*
 * Starts BatteryService after the device finishes booting, but only when at least one of the
 * "Widget1", "Widget2" or "Widget3" flags in the "Battery" preferences is set. On API 26 and later
 * it uses startForegroundService, otherwise startService.
 */
package com.prilevex.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

public class BootCompleted extends BroadcastReceiver {
    SharedPreferences prefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored; the action text is compared without regard to case.
        if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {


            boolean widget1Enabled = false;
            boolean widget2Enabled = false;
            boolean widget3Enabled = false;

            prefs = context.getSharedPreferences("Battery", Context.MODE_PRIVATE);
            widget1Enabled = prefs.getBoolean("Widget1", false);
            widget2Enabled = prefs.getBoolean("Widget2", false);
            widget3Enabled = prefs.getBoolean("Widget3", false);

            // Only the widget flags count here, not the "Activity" flag that
            // BatteryService.startIfWidgetsEnabled also checks.
            if (widget1Enabled || widget2Enabled || widget3Enabled) {
                Intent serviceIntent = new Intent(context, BatteryService.class);
            /*If android version >= api 26 start foregroundservice*/
                if (Build.VERSION.SDK_INT >= (Build.VERSION_CODES.O))
                    context.getApplicationContext().startForegroundService(serviceIntent);
                else
                    context.getApplicationContext().startService(serviceIntent);
            }
        }
    }


}
