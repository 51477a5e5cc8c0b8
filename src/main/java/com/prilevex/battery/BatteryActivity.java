/*
 * Shows the battery level, temperature, voltage, health and technology values that arrive in a
 * broadcast from BatteryService, and routes taps on its tiles through network checks, ads and
 * confirmation dialogs. onCreate builds the views and banner, registers the receiver, then
 * restarts the service. Each broadcast copies its extras into fields, and updateUi writes those
 * fields to the views. Actions that need the network first check NetworkUtils.isOnline, show a
 * loading dialog, load an interstitial or rewarded ad through AdManager, and continue in the ad
 * callback. The service is started or stopped according to widget and activity flags in the
 * "Battery" preferences, and onDestroy checks them again after the receiver is unregistered.
 */
package com.prilevex.battery;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.GoogleApiAvailability;
import com.prilevex.battery.application.BatteryApplication;
import com.prilevex.battery.helpers.AdManager;
import com.prilevex.battery.helpers.ProgressDialog;
import com.prilevex.battery.helpers.NetworkUtils;

public class BatteryActivity extends Activity implements View.OnClickListener {
    /**
     * View references are assigned in initViews; updateUi, the click handlers and the banner
     * callbacks rely on them being set first.
     */
    private TextView batteryPercentText;
    private TextView temperatureCText;
    private TextView temperatureFText;
    private TextView voltageText;
    private TextView healthText;
    private TextView tecText;
    private TextView versionText;
    private TextView titleAdText;
    private ImageView batteryImage;
    private ImageView chargingImage;
    private ImageView batteryInfoImage;
    private ImageView allSettingsImage;
    private ImageView menuImage;
    private ImageView optimizeImage;
    private ImageView progressBanner;

    private RelativeLayout tabBarLayout, batteryInfoLayout, allSettingsLayout, optimizeLayout;
    private LinearLayout menuLayout;
    private AdView adView;
    /**
     * Text values copied from the latest battery broadcast; they start empty, and updateUi only
     * displays what the receiver stored.
     */
    private String voltageValue = "";
    private String healthValue = "";
    private String tecValue = "";
    private String levelValue = "";
    /**
     * Receiver and filter are created together in registerBatteryReceiver, and the receiver is
     * unregistered in onDestroy.
     */
    BroadcastReceiver batteryReceiver;
    IntentFilter batteryFilter;
    /**
     * Intent for the platform power-usage screen and the result of resolving it, both used by
     * openBatteryUsage.
     */
    Intent usageIntent;
    ResolveInfo usageResolveInfo;
    /**
     * Drives getBatteryIconRes; it stays 0 until the first broadcast, which selects the empty
     * icon.
     */
    private int batteryLevel = 0;
    private boolean charging = false;
    private boolean usageSupported = false;
    private String temperatureCValue = "";
    private String temperatureFValue = "";
    /**
     * Created at the end of initViews, where it loads the banner; the click handlers later ask it
     * for interstitial and rewarded ads.
     */
    AdManager adManager;
    /**
     * Created lazily by setLoading and dropped by dismissLoading.
     */
    private ProgressDialog loadingDialog = null;

    /**
     * Offline, only the no-internet dialog appears. Online, the loading dialog stays up while
     * AdManager loads a rewarded ad, with the full-screen key passed as a second key. The callback
     * hides the loading dialog and shows the optimize confirmation without looking at its
     * argument, so the confirmation follows whatever the ad outcome.
     */
    private void optimizeWithAd() {
        if (!NetworkUtils.isOnline(this)) {
            showNoInternetDialog();
            return;
        }

        setLoading(true);
        adManager.loadRewardedAd(
                this,
                getResources().getString(R.string.rewarded_ad_key),
                getResources().getString(R.string.full_ad_key),
                rewarded -> {
                    setLoading(false);
                    showOptimizeDialog();
                }
        );
    }

    /**
     * Confirmation before OptimizeActivity: "yes" opens it, and "not now" does nothing beyond the
     * dismissal AlertDialog performs for its buttons.
     */
    private void showOptimizeDialog() {
        AlertDialog.Builder builder;

        // On Honeycomb and later the dialog uses the Holo light dialog theme without an action
        // bar; older releases fall back to the plain light no-title theme. Every dialog builder
        // below repeats the same choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ContextThemeWrapper cw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            builder = new AlertDialog.Builder(cw);
        } else {
            ContextThemeWrapper cw = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);
            builder = new AlertDialog.Builder(cw);
        }

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        openOptimizeActivity();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        // Not cancelable, so back presses and outside taps don't close it; only a button does.
        builder.setCancelable(false);
        // Strings are read through BatteryApplication's resources rather than this activity's.
        builder.setMessage(BatteryApplication.getInstance().getResources().getString(R.string.dialog_optimize_info_message))
                .setPositiveButton(BatteryApplication.getInstance().getResources().getString(R.string.choose_yes), dialogClickListener)
                .setNegativeButton(BatteryApplication.getInstance().getResources().getString(R.string.choose_not_now), dialogClickListener).show();
    }

    private void openOptimizeActivity() {
        Intent intent = new Intent(this, OptimizeActivity.class);
        startActivity(intent);
    }

    /**
     * Shares one ProgressDialog: the first call creates it, and later calls show or hide that same
     * instance. hide keeps it for reuse; only dismissLoading drops it, after which the next call
     * builds a new one.
     */
    private void setLoading(boolean show) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        if (show) {
            loadingDialog.show();
        } else {
            loadingDialog.hide();
        }
    }

    /**
     * Walks the tree depth-first: each view's background drawable loses its callback, and children
     * are visited before their parent's removeAllViews, since removing them first would leave the
     * loop with no children to reach.
     */
    private void releaseViews(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                releaseViews(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * Copies the fields last set by the battery receiver into the views. It picks the battery icon
     * from batteryLevel and the flash or headphones image from charging. It must run after
     * initViews, because the view fields are null before it.
     */
    private void updateUi() {
        batteryPercentText.setText(levelValue);
        temperatureCText.setText(temperatureCValue);
        temperatureFText.setText(temperatureFValue);
        voltageText.setText(voltageValue);
        healthText.setText(healthValue);
        tecText.setText(tecValue);
        batteryImage.setImageDrawable(getResources().getDrawable(getBatteryIconRes()));
        chargingImage.setImageDrawable(charging
                ? getResources().getDrawable(R.drawable.flash)
                : getResources().getDrawable(R.drawable.headphones));
    }

    /**
     * Called from onDestroy so the dialog window closes with the activity; nulling the field lets
     * setLoading start over.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Maps percentage ranges to icons: 0–5 empty, 6–25 red, 26–50 orange, 51–94 green (two ranges,
     * same icon), 95–100 full. For example, 30 returns battery_orange. Any value below 0 or above
     * 100 falls through to the empty icon.
     */
    private int getBatteryIconRes() {
        if (batteryLevel >= 0 && batteryLevel <= 5) return R.drawable.battery_empty;
        if (batteryLevel >= 6 && batteryLevel <= 25) return R.drawable.battery_red;
        if (batteryLevel >= 26 && batteryLevel <= 50) return R.drawable.battery_orange;
        if (batteryLevel >= 51 && batteryLevel <= 75) return R.drawable.battery_green;
        if (batteryLevel >= 76 && batteryLevel <= 94) return R.drawable.battery_green;
        if (batteryLevel >= 95 && batteryLevel <= 100) return R.drawable.battery_full;
        return R.drawable.battery_empty;
    }

    /**
     * Listens for the app's own broadcast action rather than the system battery intent, so values
     * arrive only when something sends that action. It also records whether the power-usage screen
     * exists.
     */
    private void registerBatteryReceiver() {
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing level extra yields 0 and a missing charging extra yields false; string
                // extras come back null when absent.
                batteryLevel = intent.getIntExtra("Level Integer", 0);
                levelValue = intent.getStringExtra("Level");
                temperatureCValue = intent.getStringExtra("TemperatureC");
                temperatureFValue = intent.getStringExtra("TemperatureF");
                voltageValue = intent.getStringExtra("Voltage");
                charging = intent.getBooleanExtra("Charging", false);
                healthValue = intent.getStringExtra("Health");
                tecValue = intent.getStringExtra("Tec");

                intent.getBooleanExtra("C_Flag", false);
                // A receiver registered without a handler runs on the main thread, so updating
                // views here is allowed.
                updateUi();
            }
        };

        // Priority only affects ordering when the action is sent as an ordered broadcast.
        batteryFilter = new IntentFilter("com.prilevex.batteryserviceintent");
        batteryFilter.setPriority(2);

        // resolveActivity returns null when no activity handles the power-usage action; the result
        // decides usageSupported below.
        usageIntent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
        usageResolveInfo = getPackageManager().resolveActivity(usageIntent, 0);

        // usageSupported only tells whether the power-usage screen resolves; the receiver is
        // registered either way and unregistered in onDestroy.
        if (usageResolveInfo == null) {
            usageSupported = false;
        } else {
            usageSupported = true;
        }
        registerReceiver(batteryReceiver, batteryFilter);
    }

    /**
     * Returns true only when Play services reports SUCCESS. Otherwise it shows the library's error
     * dialog, if one exists for that status, and finishes the activity when that dialog is
     * dismissed. With no dialog it just returns false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (status != com.google.android.gms.common.ConnectionResult.SUCCESS) {

            Dialog alertDialog = googleApiAvailability.getErrorDialog(this, status, 0);
            if (null != alertDialog) {
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                alertDialog.show();
            }

            return false;
        } else {

            return true;
        }
    }

    /**
     * Scans the services ActivityManager reports and matches BatteryService by fully qualified
     * class name; Integer.MAX_VALUE asks for the whole list.
     */
    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (BatteryService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same guard as the other ad paths: offline shows the no-internet dialog, and online
     * shows loading until the interstitial callback runs. That callback then opens the system
     * settings screen.
     */
    public void openSettingsWithAd() {
        if (!NetworkUtils.isOnline(this)) {
            showNoInternetDialog();
            return;
        }

        setLoading(true);
        adManager.loadInterstitial(this,
                getResources().getString(R.string.full_ad_key),
                closed -> {
                    setLoading(false);
                    Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(settingsIntent);
                });
    }

    /**
     * Reached from onBackPressed: "yes" finishes the activity, and "no" leaves it open.
     */
    public void showExitDialog() {

        AlertDialog.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ContextThemeWrapper cw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            builder = new AlertDialog.Builder(cw);
        } else {
            ContextThemeWrapper cw = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);
            builder = new AlertDialog.Builder(cw);
        }

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        finish();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        builder.setCancelable(false);
        builder.setMessage(BatteryApplication.getInstance().getResources().getString(R.string.dialogmessage))
                .setPositiveButton(BatteryApplication.getInstance().getResources().getString(R.string.dialogpositive), dialogClickListener)
                .setNegativeButton(BatteryApplication.getInstance().getResources().getString(R.string.dialognegative), dialogClickListener).show();
    }

    /**
     * Single-button notice that each network-dependent action shows before returning; the button
     * dismisses it explicitly.
     */
    public void showNoInternetDialog() {
        AlertDialog.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ContextThemeWrapper cw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            builder = new AlertDialog.Builder(cw);
        } else {
            ContextThemeWrapper cw = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);
            builder = new AlertDialog.Builder(cw);
        }

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        builder.setCancelable(false);
        builder.setMessage(BatteryApplication.getInstance().getResources().getString(R.string.internet_check))
                .setPositiveButton(BatteryApplication.getInstance().getResources().getString(R.string.ok), dialogClickListener).show();
    }

    /**
     * Opens a Play Store developer page through ACTION_VIEW. Any exception, such as no app being
     * able to view the link, is caught and printed so the activity keeps running.
     */
    public void openDeveloperPage() {
        if (!NetworkUtils.isOnline(this)) {
            showNoInternetDialog();
            return;
        }
        try {
            StringBuilder stringBuilder = new StringBuilder("https://play.google.com/store/apps/dev?id=");
            stringBuilder.append("DEVELOPER_ID");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(stringBuilder.toString()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "yes" goes on to openDeveloperPage, which repeats the network check.
     */
    public void showOtherAppsDialog() {
        AlertDialog.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ContextThemeWrapper cw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            builder = new AlertDialog.Builder(cw);
        } else {
            ContextThemeWrapper cw = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);
            builder = new AlertDialog.Builder(cw);
        }

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        openDeveloperPage();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        builder.setCancelable(false);
        builder.setMessage(BatteryApplication.getInstance().getResources().getString(R.string.dialog_other_apps_message))
                .setPositiveButton(BatteryApplication.getInstance().getResources().getString(R.string.choose_yes), dialogClickListener)
                .setNegativeButton(BatteryApplication.getInstance().getResources().getString(R.string.choose_not_now), dialogClickListener).show();
    }

    /**
     * Builds this app's Play Store details link from its package name and opens it; failures are
     * caught and printed.
     */
    public void openThisAppPage() {
        if (!NetworkUtils.isOnline(this)) {
            showNoInternetDialog();
            return;
        }
        try {
            StringBuilder stringBuilder = new StringBuilder("https://play.google.com/store/apps/details?id=");
            stringBuilder.append("com.prilevex.battery");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(stringBuilder.toString()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirmation reached from the tab bar or the charging image; "yes" calls openThisAppPage.
     */
    public void showThisAppPageDialog() {
        AlertDialog.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ContextThemeWrapper cw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            builder = new AlertDialog.Builder(cw);
        } else {
            ContextThemeWrapper cw = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);
            builder = new AlertDialog.Builder(cw);
        }

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        openThisAppPage();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        builder.setCancelable(false);
        builder.setMessage(BatteryApplication.getInstance().getResources().getString(R.string.dialog_this_app_page_message))
                .setPositiveButton(BatteryApplication.getInstance().getResources().getString(R.string.choose_yes), dialogClickListener)
                .setNegativeButton(BatteryApplication.getInstance().getResources().getString(R.string.choose_not_now), dialogClickListener).show();
    }

    /**
     * Stops the service, then starts it again 500 ms later through a Handler on the calling
     * thread's looper. onCreate calls it, so that looper belongs to the main thread. Posting the
     * start rather than running it directly means the stop request is issued first.
     */
    public void restartService() {
        stopBatteryService();    // Stop service
        Handler handler = new Handler();
        handler.postDelayed(() -> startBatteryService(), 500);
    }

    /**
     * Uses the flag and intent set in registerBatteryReceiver. When the screen doesn't resolve, a
     * long toast replaces the launch, so no intent without a target is started.
     */
    public void openBatteryUsage() {
        if (!usageSupported) {
            Toast.makeText(this, getResources().getString(R.string.notsupportbatteryusage),
                    Toast.LENGTH_LONG).show();
        } else {
            startActivity(usageIntent);
        }
    }

    /**
     * "Battery" is opened private to the app. Any one of the four flags is enough to
     * start the service.
     */
    protected void startServiceIfPrefsEnabled() {
        SharedPreferences prefs = getSharedPreferences("Battery",
                MODE_PRIVATE);

        boolean widget1Enabled = prefs.getBoolean("Widget1", false);
        boolean widget2Enabled = prefs.getBoolean("Widget2", false);
        boolean widget3Enabled = prefs.getBoolean("Widget3", false);
        boolean activityEnabled = prefs.getBoolean("Activity", false);

        if (widget1Enabled || widget2Enabled
                || widget3Enabled || activityEnabled) {
            startServiceIfNotRunning();
        }
    }

    /**
     * Starts the service through the application context, so the start doesn't depend on this
     * activity. From Android O, background-start limits apply, so startForegroundService is used,
     * and the platform then expects the service to call startForeground promptly.
     */
    protected void startBatteryService() {
        Intent serviceIntent = new Intent(getApplicationContext(), BatteryService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getApplicationContext().startForegroundService(serviceIntent);
        } else {
            getApplicationContext().startService(serviceIntent);
        }
    }

    /**
     * Same start as startBatteryService, but skipped when isServiceRunning already finds
     * BatteryService, so no second start command reaches it.
     */
    protected void startServiceIfNotRunning() {
        Intent serviceIntent = new Intent(getApplicationContext(), BatteryService.class);
        if (!isServiceRunning()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getApplicationContext().startForegroundService(serviceIntent);
            } else {
                getApplicationContext().startService(serviceIntent);
            }
        }
    }

    /**
     * Checks only the three widget flags, not "Activity"; the service is stopped only when all
     * three are false or missing.
     */
    protected void stopServiceIfNoWidgets() {
        SharedPreferences prefs = getSharedPreferences("Battery",
                MODE_PRIVATE);

        boolean widget1Enabled = prefs.getBoolean("Widget1", false);
        boolean widget2Enabled = prefs.getBoolean("Widget2", false);
        boolean widget3Enabled = prefs.getBoolean("Widget3", false);

        if (!widget1Enabled && !widget2Enabled && !widget3Enabled) {
            stopServiceIfRunning();
        }
    }

    /**
     * Hides the notification through the service's static instance, when it is set, before asking
     * the platform to stop the service. Unlike stopServiceIfRunning, it stops unconditionally.
     */
    protected void stopBatteryService() {
        if (BatteryService.instance != null) {
            BatteryService.instance.hideNotification();
        }
        Intent serviceIntent = new Intent(getApplicationContext(), BatteryService.class);
        getApplicationContext().stopService(serviceIntent);
    }

    /**
     * Does nothing when isServiceRunning finds no BatteryService.
     */
    protected void stopServiceIfRunning() {
        Intent serviceIntent = new Intent(getApplicationContext(), BatteryService.class);
        if (isServiceRunning()) {
            if (BatteryService.instance != null) {
                BatteryService.instance.hideNotification();
            }
            getApplicationContext().stopService(serviceIntent);
        }
    }

    /**
     * Replaces the default finish with a confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Each action is bound to both a container and its image in initViews, so each pair of ids
     * shares one case; unknown ids are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menuImage:
            case R.id.menu:
                showOtherAppsDialog();
                break;
            case R.id.batteryInfo:
            case R.id.batteryInfoImage:
                // Battery-usage path: offline stops at the dialog, and online waits for the
                // interstitial callback before opening the power-usage screen.
                if (!NetworkUtils.isOnline(this)) {
                    showNoInternetDialog();
                    return;
                }
                setLoading(true);
                adManager.loadInterstitial(this,
                        getResources().getString(R.string.full_ad_key),
                        closed -> {
                            setLoading(false);
                            openBatteryUsage();
                        });
                break;
            case R.id.allSettingsImage:
            case R.id.allSettings:
                openSettingsWithAd();
                break;
            case R.id.tab_bar:
            case R.id.charging_image:
                showThisAppPageDialog();
                break;
            case R.id.optimize:
            case R.id.optimizeImage:
                optimizeWithAd();
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: initViews must set the views before the receiver can call updateUi. The
     * service restart comes last, so broadcasts from the restarted service find the receiver
     * already registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        registerBatteryReceiver();
        restartService();
    }

    /**
     * Unregisters the receiver registered in onCreate, then checks the service again.
     * stopServiceIfNoWidgets stops it when no widget flag is set, and startServiceIfPrefsEnabled
     * starts it again if any of the four flags, including "Activity", is set. So with only
     * "Activity" true, the service is stopped and then restarted.
     */
    @Override
    protected void onDestroy() {
        dismissLoading();
        if (adManager != null) {
            adManager.destroyBanner();
        }
        unregisterReceiver(batteryReceiver);
        stopServiceIfNoWidgets(); // Stop service if no widgets are enabled
        startServiceIfPrefsEnabled();
        super.onDestroy();
        releaseViews(findViewById(R.id.RootView)); // Release view callbacks and children
        System.gc();
    }

    /**
     * Pauses the banner before the superclass call; onResume hands the banner back to AdManager
     * after it.
     */
    @Override
    protected void onPause() {
        if (adManager != null) {
            adManager.pauseBanner();
        }
        super.onPause();
    }

    /**
     * Passes the banner callback again: when it reports hideProgress as true, the spinner and ad
     * title are hidden, and otherwise both are shown.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (adManager != null) {
            adManager.showBanner(adView, hideProgress -> {
                int visibility = hideProgress ? View.GONE : View.VISIBLE;
                progressBanner.setVisibility(visibility);
                titleAdText.setVisibility(visibility);
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Must run before anything touches the view fields. It sets the layout and keeps the screen on
     * while this window is visible. It wires the ten clickable views to onClick, checks Play
     * services and starts the spinner animation. Only then does it create AdManager and load the
     * banner, whose callback toggles the spinner and title.
     */
    public void initViews() {
        setContentView(R.layout.activity_battery);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        batteryPercentText = findViewById(R.id.battery_percent);
        tecText = findViewById(R.id.tec);
        healthText = findViewById(R.id.health_text);
        temperatureCText = findViewById(R.id.temperature_c);
        temperatureFText = findViewById(R.id.temperature_f);
        voltageText = findViewById(R.id.voltage);
        titleAdText = findViewById(R.id.titleAd);
        chargingImage = findViewById(R.id.charging_image);
        batteryImage = findViewById(R.id.battery_image);
        tabBarLayout = findViewById(R.id.tab_bar);
        batteryInfoImage = findViewById(R.id.batteryInfoImage);
        progressBanner = findViewById(R.id.progressBanner);
        batteryInfoLayout = findViewById(R.id.batteryInfo);
        allSettingsImage = findViewById(R.id.allSettingsImage);
        allSettingsLayout = findViewById(R.id.allSettings);
        menuLayout = findViewById(R.id.menu);
        menuImage = findViewById(R.id.menuImage);
        optimizeImage = findViewById(R.id.optimizeImage);
        optimizeLayout = findViewById(R.id.optimize);
        adView = findViewById(R.id.adView);
        tabBarLayout.setOnClickListener(this);
        chargingImage.setOnClickListener(this);
        batteryInfoLayout.setOnClickListener(this);
        batteryInfoImage.setOnClickListener(this);
        allSettingsLayout.setOnClickListener(this);
        allSettingsImage.setOnClickListener(this);
        menuLayout.setOnClickListener(this);
        menuImage.setOnClickListener(this);
        optimizeImage.setOnClickListener(this);
        optimizeLayout.setOnClickListener(this);
        versionText = findViewById(R.id.versionText);
        versionText.setText("v8.1.0");

        // On failure this may show the Play services dialog, whose dismissal finishes the
        // activity.
        checkPlayServices();

        Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate_progress);
        // setAnimation followed by invalidate lets the rotation start on the next draw of the
        // progress view.
        progressBanner.setAnimation(rotation);
        progressBanner.invalidate();

        adManager = new AdManager();
        adManager.loadBanner(adView, hideProgress -> {
            int visibility = hideProgress ? View.GONE : View.VISIBLE;
            progressBanner.setVisibility(visibility);
            titleAdText.setVisibility(visibility);
        });
    }

}
