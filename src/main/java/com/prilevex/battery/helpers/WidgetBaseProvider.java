/*
 * Base widget provider that keeps BatteryService running while any widget flag is set. It reads
 * the Widget1, Widget2 and Widget3 booleans from the "Battery" prefs, and saveBooleanPref writes
 * to that same file. onEnabled starts the service if a flag is true, and onDisabled stops it when
 * all three are false. onUpdate asks the running service's static instance to update widgets.
 * Running state comes from scanning ActivityManager's running services for BatteryService's class
 * name.
 */
package com.prilevex.battery.helpers;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.prilevex.battery.BatteryService;

public class WidgetBaseProvider extends AppWidgetProvider {
    protected SharedPreferences prefs;
    /**
     * Per provider instance: once set, refreshService no longer calls updateWidgets on this
     * instance.
     */
    private boolean serviceStarted = false;

    protected boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service :
                manager.getRunningServices(Integer.MAX_VALUE)) {
            // Compares by fully qualified class name, so only BatteryService itself counts.
            if (BatteryService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    protected void refreshService(Context context) {
        // Both checks are needed: the service may be listed before its static instance is set, or
        // the instance may be gone.
        if (isServiceRunning(context) && BatteryService.instance != null) {
            if (!serviceStarted) {
                serviceStarted = true;
                BatteryService.instance.updateWidgets();
            }
        }
    }

    protected void startServiceIfWidgetEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences("Battery", Context.MODE_PRIVATE);
        boolean widget1 = settings.getBoolean("Widget1", false);
        boolean widget2 = settings.getBoolean("Widget2", false);
        boolean widget3 = settings.getBoolean("Widget3", false);
        // Only start the service if there are widgets on the home screen
        if (widget1 || widget2 || widget3) {
            startService(context);
        }
    }

    protected void startService(Context context) {
        Intent batteryService = new Intent(context.getApplicationContext(),
                BatteryService.class);
        // The running check avoids a second start request; on API 26 and later,
        // startForegroundService requires the service to call startForeground soon after starting.
        if (!isServiceRunning(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.getApplicationContext().startForegroundService(batteryService);
            } else {
                context.getApplicationContext().startService(batteryService);
            }
        }
    }

    protected void stopServiceIfNoWidgets(Context context) {
        SharedPreferences settings = context.getSharedPreferences("Battery", Context.MODE_PRIVATE);
        boolean widget1 = settings.getBoolean("Widget1", false);
        boolean widget2 = settings.getBoolean("Widget2", false);
        boolean widget3 = settings.getBoolean("Widget3", false);
        // If there are no widgets on the home screen then stop the service
        if (!widget1 && !widget2 && !widget3) {
            stopServiceIfRunning(context);
        }
    }

    protected void stopServiceIfRunning(Context context) {
        Intent svc = new Intent(context.getApplicationContext(), BatteryService.class);
        if (isServiceRunning(context)) {
            // The notification is hidden through the instance while it is still reachable, before
            // stopService ends the service.
            if (BatteryService.instance != null) {
                BatteryService.instance.hideNotification();
            }
            context.getApplicationContext().stopService(svc);
        }
    }

    protected void saveBooleanPref(Context context, String key, boolean val) {
        prefs = context.getSharedPreferences("Battery", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, val);
        // commit writes synchronously, so a following startServiceIfWidgetEnabled or
        // stopServiceIfNoWidgets sees the new value.
        editor.commit();
    }

    @Override
    public void onDisabled(Context context) {
        // The flag check runs before the superclass call, so the service stops only if all three
        // flags are already false.
        stopServiceIfNoWidgets(context);
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        startServiceIfWidgetEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass dispatches widget broadcasts to onUpdate, onEnabled and onDisabled, which
        // this class overrides.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        refreshService(context);
    }
}
