/*
 * Static helpers that set up, through Robolectric shadows, the device state the app reads: the
 * application, a Settings power-usage screen and the Play services package, the active network,
 * battery intents, the list of running services, and boolean flags in the "Battery" preferences
 * that the app's start and stop checks read.
 */
package com.prilevex.battery;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.Collections;

/** The device's part, as Android would play it, for the start and the tests. */
public final class Device {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A Settings screen that handles ACTION_POWER_USAGE_SUMMARY, and Play services installed. */
    static void settingsAndPlayServices() {
        // Resolving ACTION_POWER_USAGE_SUMMARY needs both the activity and its intent filter;
        // MainScreenTest removes this activity to reach the toast shown when nothing handles it.
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.PowerUsage");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(settings);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(settings,
                new IntentFilter(Intent.ACTION_POWER_USAGE_SUMMARY));
        // An installed package named com.google.android.gms is what the Play services check sees;
        // deleting it makes the main screen show its error dialog.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app().getPackageManager()).installPackage(gms);
    }

    /** The active network, with the given transports. */
    public static void network(int... transports) {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        // The capabilities are attached to the current active network, so calling with no
        // transports leaves a network with no transport types.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        for (int transport : transports) {
            shadowOf(caps).addTransportType(transport);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** No active network. */
    public static void offline() {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        // Both the default-network flag and the active network info are cleared, so a check
        // through either API sees no connection.
        shadowOf(cm).setDefaultNetworkActive(false);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * Temperature is in tenths of a degree and voltage in millivolts, as BatteryManager reports
     * them; the technology comes from the "technology" system property, "Li-ion" when it is unset.
     */
    static Intent battery(int level, int scale, int temperature, int voltage, int status, int health) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, voltage)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_HEALTH, health)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, System.getProperty("technology", "Li-ion"));
    }

    /** Whether the system lists BatteryService among the running services. */
    static void running(boolean running) {
        // Only the component is filled in; with false the list is empty, so the service counts as
        // not running.
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(app(), BatteryService.class);
        shadowOf(app().getSystemService(ActivityManager.class))
                .setServices(running ? Collections.singletonList(service) : Collections.emptyList());
    }

    /**
     * commit writes synchronously, so the code under test sees the flag at once.
     */
    static void setFlag(String key, boolean value) {
        app().getSharedPreferences("Battery", Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }
}
