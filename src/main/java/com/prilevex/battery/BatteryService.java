/*
 * Keeps a started service that follows the system battery-changed broadcast and turns each reading
 * into display strings. For each update it redraws whichever of three home screen widget types are
 * flagged on in the "Battery" preferences, then re-sends the values as an ordered broadcast under
 * its own action. onCreate registers the receiver, creates the preferences and the outgoing
 * intent, publishes the static instance and shows a notification through NotificationHelper. The
 * receiver caches the latest texts, level and charging flag in fields, so updateWidgets can redraw
 * later without a new broadcast. onDestroy unregisters the receiver and dismisses the
 * notification, then requests a new start when any widget flag or the "Activity" flag is set and
 * the service is not listed as running.
 */
package com.prilevex.battery;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.prilevex.battery.helpers.NotificationHelper;

import java.text.DecimalFormat;

/**
 * Service that listens for battery changes, updates the home screen widgets
 * and rebroadcasts the battery info to the rest of the app.
 */

public class BatteryService extends Service {


    /**
     * Set from onCreate through setInstance and cleared in onDestroy, so it points at the live
     * service or is null.
     */
    public static BatteryService instance;

    /**
     * Registered in onCreate through registerBatteryReceiver and unregistered in onDestroy when
     * non-null; its onReceive is the only writer of the cached values below.
     */
    BroadcastReceiver batteryReceiver;
    //Intent used to rebroadcast the battery info
    Intent serviceIntent;
    //Saved settings
    SharedPreferences prefs;
    //Notifier helper
    NotificationHelper notifier;


    /**
     * Latest values written by the battery receiver and read back by updateWidgets. Until the
     * first broadcast arrives the strings are null, batteryLevel is 0 and charging is false.
     */
    String levelText;
    String tempCelsiusText;
    String tempFahrenheitText;
    String healthText;
    boolean charging;
    String voltageText;
    int batteryLevel;
    String technology;


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only ever started, by startServiceIfNotRunning
        // or by BootCompleted.
        return null;
    }

    /**
     * The receiver is registered before initPrefs. This works because onReceive is dispatched on
     * the main thread and cannot run until onCreate returns, and by then serviceIntent and prefs
     * exist. createNotifier must come before showNotification, which does nothing while notifier
     * is null.
     */
    @Override
    public void onCreate() {
        // Register for battery Broadcast
        registerBatteryReceiver();
        //Init intent and sharedPreferences

        initPrefs();

        super.onCreate();
        setInstance();


        //Build Notification
        createNotifier();
        //Show notification
        showNotification();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has the system recreate the service after killing it; the intent argument
        // is not read, so a null redelivery changes nothing.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }
        // The notifier is nulled after dismissing, so later showNotification or hideNotification
        // calls become no-ops.
        if (notifier != null) {
            notifier.dismiss();
            notifier = null;
        }
        // instance is cleared before the restart request, so code reading BatteryService.instance
        // does not reach this object while it is being destroyed.
        instance = null;
        startIfWidgetsEnabled();
        super.onDestroy();
    }


    private void registerBatteryReceiver() {
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Locals default so that missing preferences mean Celsius display and no widgets.
                int level = 0;
                int health = 0;
                int status = 0;
                int voltage = 0;


                boolean isCelsius = true;
                boolean widget1Enabled = false;
                boolean widget2Enabled = false;
                boolean widget3Enabled = false;

                //if there are values on saved parameters
                if (prefs != null) {
                    // Same keys as updateWidgets, startIfWidgetsEnabled and BootCompleted; "c"
                    // true selects the Celsius text.
                    isCelsius = prefs.getBoolean("c", true);
                    widget1Enabled = prefs.getBoolean("Widget1", false);
                    widget2Enabled = prefs.getBoolean("Widget2", false);
                    widget3Enabled = prefs.getBoolean("Widget3", false);
                }

                if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                    //Get battery info from intent
                    level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    batteryLevel = level;
                    // EXTRA_LEVEL counts out of EXTRA_SCALE, so it is rescaled to a percent: level
                    // 37 with scale 50 gives 3700 / 50 = 74. If either extra is missing (-1), the
                    // raw level is kept, so batteryLevel can be -1.
                    if (batteryLevel >= 0 && scale > 0) {
                        batteryLevel = (batteryLevel * 100) / scale;
                    }
                    //Get voltage level
                    voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);

                    //celsius changed to fahrenheit
                    float tempCelsius = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1) / 10.0f;
                    // EXTRA_TEMPERATURE is in tenths of a degree Celsius: 315 gives 31.5C and 31.5
                    // * 1.8 + 32 = 88.7F. A missing extra gives -1 / 10 = -0.1C.
                    float tempFahrenheit = ((tempCelsius * 1.8f) + 32);
                    status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);


                    // The default 0 matches none of the codes tested in getHealthText, so a
                    // missing extra shows the unknown text.
                    health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
                    technology = intent.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY);


                    // A full battery counts as charging, so the flash icon stays visible while the
                    // status is FULL.
                    charging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                            status == BatteryManager.BATTERY_STATUS_FULL;


                    //Text values
                    levelText = String.valueOf(batteryLevel) + "%";
                    // EXTRA_VOLTAGE is in millivolts, so 4123 becomes "4.123V"; a missing extra
                    // shows "-0.001V".
                    voltageText = String.valueOf(voltage / 1000f) + "V";
                    tempCelsiusText = String.valueOf(tempCelsius) + "C";
                    // The pattern ".##" keeps at most two decimals and no required integer digit,
                    // so 88.7 prints "88.7F" and 0.5 would print ".5F".
                    tempFahrenheitText = new DecimalFormat(".##").format(tempFahrenheit) + "F";
                    healthText = getHealthText(health);

                    // Widgets are redrawn before the broadcast is sent. Each update method catches
                    // its own exceptions, so a failing widget does not stop the broadcast.
                    if (widget1Enabled) {
                        updateWidget1x1(levelText, tempCelsiusText, tempFahrenheitText, charging, isCelsius, batteryLevel, voltageText);
                    }
                    if (widget2Enabled) {
                        updateWidget2x1(levelText, tempCelsiusText, tempFahrenheitText, charging, isCelsius, batteryLevel, voltageText);
                    }
                    if (widget3Enabled) {
                        updateWidgetN1x1(levelText, tempCelsiusText, tempFahrenheitText, charging, isCelsius, batteryLevel, voltageText);
                    }

                    //Add info to serviceIntent to send to other receivers
                    serviceIntent.putExtra("Level Integer", batteryLevel);
                    // The same serviceIntent object is reused on every update, and each putExtra
                    // overwrites the previous value under its key.
                    serviceIntent.putExtra("Level", levelText);
                    serviceIntent.putExtra("TemperatureC", tempCelsiusText);
                    serviceIntent.putExtra("TemperatureF", tempFahrenheitText);
                    serviceIntent.putExtra("Voltage", voltageText);
                    serviceIntent.putExtra("Charging", charging);
                    serviceIntent.putExtra("Health", healthText);
                    serviceIntent.putExtra("Tec", technology);
                    // "C_Flag" carries the unit choice, so receivers can pick between the C and F
                    // texts. The ordered broadcast that follows has a null permission, so no
                    // permission is required to receive it.
                    serviceIntent.putExtra("C_Flag", isCelsius);

                    //Send battery info to other receivers
                    context.sendOrderedBroadcast(serviceIntent, null);

                }

            }
        };
        //Create intentfilter with changes only on BROADCAST BATTERY
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        //Register receiver
        registerReceiver(batteryReceiver, filter);
    }

    private void setInstance() {
        instance = this;
    }

    private void createNotifier() {
        String channelId = "com.prilevex.battery Channel id";
        String channelName = "com.prilevex.battery Channel name";


        // Only builds the helper; onCreate calls showNotification afterwards to display it.
        notifier = new NotificationHelper(this, channelId, channelName,
                this, BatteryActivity.class,
                getResources().getString(R.string.app_name),
                getResources().getString(R.string.widget_notify_message),
                "Battery"
        );
    }

    /**
     * Matches running services by this class name and returns on the first hit;
     * startServiceIfNotRunning uses it to skip a second start request.
     */
    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (BatteryService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    public String getHealthText(int health) {
        String healthText;

        // Maps EXTRA_HEALTH codes to string resources; any other code, including the receiver's 0
        // default, falls through to R.string.unknown.
        if (health == BatteryManager.BATTERY_HEALTH_GOOD)
            healthText = getResources().getString(R.string.good);
        else if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT)
            healthText = getResources().getString(R.string.overheat);
        else if (health == BatteryManager.BATTERY_HEALTH_DEAD)
            healthText = getResources().getString(R.string.dead);
        else if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE)
            healthText = getResources().getString(R.string.overvoltage);
        else if (health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE)
            healthText = getResources().getString(R.string.unspecifiedfailure);
        else
            healthText = getResources().getString(R.string.unknown);

        return healthText;
    }


    private int batteryIconRes(int level) {
        // Ranges are inclusive and cover 0 to 100 without gaps: 30 gives battery_orange, and 51 to
        // 94 both give battery_green. Anything outside 0..100, such as -1 from a missing level,
        // gives battery_empty.
        if (level >= 0 && level <= 5) {
            return R.drawable.battery_empty;
        } else if (level >= 6 && level <= 25) {
            return R.drawable.battery_red;
        } else if (level >= 26 && level <= 50) {
            return R.drawable.battery_orange;
        } else if (level >= 51 && level <= 75) {
            return R.drawable.battery_green;
        } else if (level >= 76 && level <= 94) {
            return R.drawable.battery_green;
        } else if (level >= 95 && level <= 100) {
            return R.drawable.battery_full;
        } else
            return R.drawable.battery_empty;
    }

    private void initPrefs(){
        // The outgoing intent uses the app's own action, and the "Battery" file is the same one
        // read by startIfWidgetsEnabled and BootCompleted.
        serviceIntent = new Intent("com.prilevex.batteryserviceintent");
        prefs = getSharedPreferences("Battery", MODE_PRIVATE);
    }

    /**
     * Redraws enabled widgets from the cached fields, not a fresh reading. Before the first
     * battery broadcast it passes null texts and level 0, which batteryIconRes maps to
     * battery_empty.
     */
    public void updateWidgets() {
        boolean isCelsius = true;
        boolean widget1Enabled = false;
        boolean widget2Enabled = false;
        boolean widget3Enabled = false;

        //if there are values on saved parameters
        if (prefs != null) {
            isCelsius = prefs.getBoolean("c", true);
            widget1Enabled = prefs.getBoolean("Widget1", false);
            widget2Enabled = prefs.getBoolean("Widget2", false);
            widget3Enabled = prefs.getBoolean("Widget3", false);

        }


        if (widget1Enabled) {
            updateWidget1x1(levelText, tempCelsiusText, tempFahrenheitText, charging, isCelsius, batteryLevel, voltageText);
        }

        if (widget2Enabled) {
            updateWidget2x1(levelText, tempCelsiusText, tempFahrenheitText, charging, isCelsius, batteryLevel, voltageText);
        }

        if (widget3Enabled) {
            updateWidgetN1x1(levelText, tempCelsiusText, tempFahrenheitText, charging, isCelsius, batteryLevel, voltageText);
        }
    }

    public void showNotification() {
        if (notifier != null) {
            notifier.show();
        }
    }

    public void hideNotification() {
        if (notifier != null) {
            notifier.dismiss();
        }
    }


    protected void startIfWidgetsEnabled() {
        // Reads the preferences again instead of the prefs field, so it does not depend on
        // initPrefs having run. Unlike BootCompleted, the "Activity" flag also counts here.
        SharedPreferences prefs = BatteryService.this.getSharedPreferences("Battery", MODE_PRIVATE);
        boolean widget1Enabled = prefs.getBoolean("Widget1", false);
        boolean widget2Enabled = prefs.getBoolean("Widget2", false);
        boolean widget3Enabled = prefs.getBoolean("Widget3", false);
        boolean guiEnabled = prefs.getBoolean("Activity", false);
        if (widget1Enabled || widget2Enabled || widget3Enabled || guiEnabled) {
            startServiceIfNotRunning();
        }
    }


    protected void startServiceIfNotRunning() {
        Intent startIntent = new Intent(getApplicationContext(), BatteryService.class);
        // On API 26 and later the start goes through startForegroundService; older versions use
        // startService.
        if (!isServiceRunning()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getApplicationContext().startForegroundService(startIntent);
            } else {
                getApplicationContext().startService(startIntent);
            }
        }
    }


    public void updateWidget1x1(String levelText, String tempCelsiusText, String tempFahrenheitText,
                                boolean charging, boolean isCelsius, int batteryLevel, String voltageText) {
        try {
            //Create remoteview
            RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget1x1);
            //Create pending intent
            Intent clickIntent = new Intent(getApplicationContext(), BatteryActivity.class);
            // Request code 0 and an intent for BatteryActivity are the same in all three widget
            // methods, so they resolve to one shared PendingIntent, which FLAG_UPDATE_CURRENT
            // keeps in place.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            //Get app widget manager
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
            //Add pending intent to remoteview
            remoteViews.setOnClickPendingIntent(R.id.mywidget, pendingIntent);
            //Component name of the widget provider
            ComponentName componentName = new ComponentName(getApplicationContext(), WidgetProvider1x1.class);
            //Add battery level text
            remoteViews.setTextViewText(R.id.widget_battery_level, levelText);

            // When charging, the flash icon is shown; otherwise GONE removes it from the layout so
            // it takes no space.
            if (charging) {
                remoteViews.setViewVisibility(R.id.widget_charging, View.VISIBLE);
                remoteViews.setImageViewResource(R.id.widget_charging, R.drawable.flash_white);
            } else {
                remoteViews.setViewVisibility(R.id.widget_charging, View.GONE);
            }

            // One text view shows either unit, chosen by the "c" preference.
            if (!isCelsius) {
                remoteViews.setTextViewText(R.id.widget_temperature_voltage, tempFahrenheitText);
            } else {
                remoteViews.setTextViewText(R.id.widget_temperature_voltage, tempCelsiusText);
            }

            //Add image to widgets imageviews
            remoteViews.setImageViewResource(R.id.widget_battery_image, batteryIconRes(batteryLevel));

            // getAppWidgetIds returns every placed instance of this provider, and all of them
            // receive the same RemoteViews.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);

        } catch (Exception ex) {
            // Exceptions are printed and swallowed, so the caller carries on.
            ex.printStackTrace();
        }
    }

    public void updateWidget2x1(String levelText, String tempCelsiusText, String tempFahrenheitText, boolean charging,
                                boolean isCelsius, int batteryLevel, String voltageText) {
        try {
            RemoteViews remoteViews = new RemoteViews(this.getApplicationContext().getPackageName(), R.layout.widget2x1);
            Intent clickIntent = new Intent(this.getApplicationContext(), BatteryActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.getApplicationContext());
            remoteViews.setOnClickPendingIntent(R.id.mywidget2, pendingIntent);

            remoteViews.setTextViewText(R.id.widget_battery_level_, levelText);




            if (charging) {
                remoteViews.setViewVisibility(R.id.widget_charging_, View.VISIBLE);
                remoteViews.setImageViewResource(R.id.widget_charging_, R.drawable.flash_white);
            } else {
                remoteViews.setViewVisibility(R.id.widget_charging_, View.GONE);
            }

            if (isCelsius) {
                remoteViews.setTextViewText(R.id.widget_temperature_, tempCelsiusText);

            } else {
                remoteViews.setTextViewText(R.id.widget_temperature_, tempFahrenheitText);
            }
            // The 2x1 layout also has a separate voltage field next to the temperature text.
            remoteViews.setTextViewText(R.id.widget_voltage_, voltageText);
            remoteViews.setImageViewResource(R.id.widget_battery_image_, batteryIconRes(batteryLevel));

            ComponentName componentName = new ComponentName(this.getApplicationContext(), WidgetProvider2x1.class);

            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

            appWidgetManager.updateAppWidget(allWidgetIds, remoteViews);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void updateWidgetN1x1(String levelText, String tempCelsiusText, String tempFahrenheitText, boolean charging,
                                 boolean isCelsius, int batteryLevel, String voltageText) {
        try {
            //Create remoteview
            RemoteViews remoteViews = new RemoteViews(this.getApplicationContext().getPackageName(), R.layout.widget_n_1x1);
            //Create pending intent
            Intent clickIntent = new Intent(this.getApplicationContext(), BatteryActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            //Get app widget manager
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.getApplicationContext());
            //Add pending intent to remoteview
            remoteViews.setOnClickPendingIntent(R.id.mywidget3, pendingIntent);


            remoteViews.setTextViewText(R.id.widget_battery_level__, levelText);

            if (charging) {
                remoteViews.setViewVisibility(R.id.widget_charging__, View.VISIBLE);
                remoteViews.setImageViewResource(R.id.widget_charging__, R.drawable.flash_white);
            } else {
                remoteViews.setViewVisibility(R.id.widget_charging__, View.GONE);
            }

            // This layout shows no temperature; the level icon goes into background_image.
            remoteViews.setImageViewResource(R.id.background_image, batteryIconRes(batteryLevel));

            ComponentName componentName = new ComponentName(this.getApplicationContext(), WidgetProvider_n_1x1.class);

            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

            appWidgetManager.updateAppWidget(allWidgetIds, remoteViews);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
