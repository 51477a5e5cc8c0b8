/*
 * Robolectric tests of BatteryActivity, the main screen. Each test starts from a device with the
 * power-usage Settings screen, Play services and Wi-Fi, launches the activity, then drives it by
 * clicks, broadcasts of "com.prilevex.batteryserviceintent" and dialog buttons, idling the main
 * looper after each so queued work runs. Results are read from view texts, the resource names of
 * image drawables, the next started activity or service, and the latest dialog or toast.
 */
package com.prilevex.battery;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilevex.battery.application.BatteryApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private ActivityController<BatteryActivity> controller;
    private BatteryActivity activity;

    /**
     * Runs before every test, so a test that wants a device without one of these must remove it
     * before launch.
     */
    @Before
    public void device() {
        Device.settingsAndPlayServices();
        Device.network(NetworkCapabilities.TRANSPORT_WIFI);
    }

    private void launch() {
        // setup takes the activity through create, start and resume, so its views and startup work
        // are in place.
        controller = Robolectric.buildActivity(BatteryActivity.class).setup();
        activity = controller.get();
    }

    private ShadowApplication app() {
        return shadowOf(Device.app());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the resource the drawable was created from, so tests compare names such as
     * "battery_green" rather than drawable objects.
     */
    private String image(int id) {
        ImageView view = activity.findViewById(id);
        return activity.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted, such as a dialog or an activity start, before the
        // test checks.
        shadowOf(getMainLooper()).idle();
    }

    private AlertDialog dialog(String message) {
        // Takes the most recently shown AlertDialog, so the check fails if the expected dialog is
        // not the latest one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private void yes(String message) {
        dialog(message).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private Intent nextActivity() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void appStartKeepsTheContext() {
        assertTrue(Device.app() instanceof BatteryApplication);
        assertSame(Device.app(), BatteryApplication.getInstance());
    }

    @Test
    public void mainScreenShowsWhatTheRestartedServiceComputes() {
        // Launching stops the service at once and starts it again within 500 ms; the service is
        // built from that start intent so the battery broadcast below reaches it.
        launch();
        assertEquals(BatteryService.class.getName(), app().getNextStoppedService().getComponent().getClassName());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent start = app().getNextStartedService();
        assertEquals(BatteryService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(BatteryService.class, start).create();

        // Level 180 of scale 200 shows 90%; 312 tenths is 31.2C and 31.2*9/5+32 = 88.16F; 4200 mV
        // shows 4.2V; 90 lies in the green range, and charging shows the flash image.
        Device.app().sendStickyBroadcast(Device.battery(180, 200, 312, 4200,
                BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_HEALTH_GOOD));
        shadowOf(getMainLooper()).idle();

        assertEquals("90%", text(R.id.battery_percent));
        assertEquals("31.2C", text(R.id.temperature_c));
        assertEquals("88.16F", text(R.id.temperature_f));
        assertEquals("4.2V", text(R.id.voltage));
        assertEquals("Good", text(R.id.health_text));
        assertEquals("Li-ion", text(R.id.tec));
        assertEquals("battery_green", image(R.id.battery_image));
        assertEquals("flash", image(R.id.charging_image));
        assertEquals("v8.1.0", text(R.id.versionText));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void batteryIconFollowsTheLevelAtEachEdge() {
        launch();
        // Edges: up to 5 gives empty, 6 to 25 red, 26 to 50 orange, 51 to 94 green, 95 to 100
        // full, and -1 and 101 also give empty.
        Object[][] cases = {{-1, "battery_empty"}, {5, "battery_empty"}, {6, "battery_red"}, {25, "battery_red"},
                {26, "battery_orange"}, {50, "battery_orange"}, {51, "battery_green"}, {94, "battery_green"},
                {95, "battery_full"}, {100, "battery_full"}, {101, "battery_empty"}};
        for (Object[] c : cases) {
            // The service's broadcast is sent directly, so no service is needed; with Charging
            // false the second image is always headphones.
            Device.app().sendBroadcast(new Intent("com.prilevex.batteryserviceintent")
                    .putExtra("Level Integer", (int) c[0]).putExtra("Charging", false));
            shadowOf(getMainLooper()).idle();
            assertEquals("level " + c[0], c[1], image(R.id.battery_image));
            assertEquals("headphones", image(R.id.charging_image));
        }
    }

    @Test
    public void optimizeRunsTheRewardedAdThenOpensTheScan() {
        launch();
        tap(R.id.optimize);
        yes("Optimize the battery now?");
        assertEquals(OptimizeActivity.class.getName(), nextActivity().getComponent().getClassName());
        // After the confirmation, the first dialog shown is no longer showing when the scan screen
        // opens.
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
    }

    @Test
    public void batteryInfoOpensPowerUsageAfterTheAd() {
        launch();
        tap(R.id.batteryInfoImage);
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, nextActivity().getAction());
    }

    @Test
    public void withoutAPowerUsageScreenTheBatteryStillShowsAndBatteryInfoShowsAToast() {
        // Without this component nothing handles ACTION_POWER_USAGE_SUMMARY, yet the battery
        // values still show and the button only gives a toast.
        shadowOf(Device.app().getPackageManager()).removeActivity(
                new ComponentName("com.android.settings", "com.android.settings.PowerUsage"));
        launch();
        Device.app().sendBroadcast(new Intent("com.prilevex.batteryserviceintent")
                .putExtra("Level Integer", 40).putExtra("Level", "40%").putExtra("Charging", false));
        shadowOf(getMainLooper()).idle();
        assertEquals("40%", text(R.id.battery_percent));
        tap(R.id.batteryInfo);
        assertNull(nextActivity());
        assertEquals("Battery usage is not supported on this device", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void allSettingsOpensSettingsAfterTheAd() {
        launch();
        tap(R.id.allSettings);
        assertEquals(Settings.ACTION_SETTINGS, nextActivity().getAction());
    }

    @Test
    public void menuOpensTheDeveloperPage() {
        launch();
        tap(R.id.menuImage);
        yes("See our other apps in the store?");
        Intent page = nextActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://play.google.com/store/apps/dev?id=DEVELOPER_ID", page.getDataString());
    }

    @Test
    public void tabBarOpensThisAppsPage() {
        launch();
        tap(R.id.tab_bar);
        yes("Rate this app in the store?");
        assertEquals("https://play.google.com/store/apps/details?id=com.prilevex.battery", nextActivity().getDataString());
    }

    @Test
    public void backAsksThenCloses() {
        launch();
        activity.onBackPressed();
        AlertDialog exit = dialog("Do you want to exit?");
        // The negative button leaves the activity running; only the positive button finishes it.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        yes("Do you want to exit?");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerLoadsAndFollowsTheScreen() {
        launch();
        // Once the banner has loaded, the progress view and title are hidden and the ad view
        // shows.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBanner).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.titleAd).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        // Pause, resume, stop and destroy run the banner's lifecycle handling; the test only needs
        // none of them to throw.
        controller.pause().resume().pause().stop().destroy();
    }

    @Test
    public void offlineJobsShowTheNoInternetDialog() {
        // Offline from the start: each action shows the no-internet dialog instead of starting
        // anything, the store links ask first and only then show it, and no activity starts at
        // all.
        Device.offline();
        launch();
        String offline = "No internet connection. Please connect and try again.";
        for (int id : new int[] {R.id.optimizeImage, R.id.batteryInfo, R.id.allSettingsImage}) {
            tap(id);
            dialog(offline).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        tap(R.id.menu);
        yes("See our other apps in the store?");
        dialog(offline).dismiss();
        tap(R.id.charging_image);
        yes("Rate this app in the store?");
        dialog(offline);
        assertNull(nextActivity());
    }

    @Test
    public void missingPlayServicesDialogClosesTheScreen() {
        // Without the Play services package an error dialog shows; the activity finishes only
        // after that dialog is dismissed.
        shadowOf(Device.app().getPackageManager()).deletePackage("com.google.android.gms");
        launch();
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertFalse(activity.isFinishing());
        error.dismiss();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** Opens and closes the main screen; answers whether closing stopped and started the service. */
    private String close(boolean running) {
        // Waits past the restart delay, sets whether the service is listed as running, then clears
        // the started services and every stop queued so far, so only what closing does is
        // reported.
        ActivityController<BatteryActivity> screen = Robolectric.buildActivity(BatteryActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        Device.running(running);
        app().clearStartedServices();
        // The empty body is enough: each call removes one stop from the queue.
        while (app().getNextStoppedService() != null) {
            // the restart's stop
        }
        screen.pause().stop().destroy();
        // Returns "stop", "start", "stopstart" or ""; peek leaves the start queued, and the next
        // close clears it first.
        return (app().getNextStoppedService() != null ? "stop" : "") + (app().peekNextStartedService() != null ? "start" : "");
    }

    @Test
    public void closingTheScreenStopsWithoutWidgetsAndStartsForTheActivityFlag() {
        // With Widget2 set, closing neither stops nor starts; with only Activity set, a running
        // service is stopped, and one not running is started.
        Device.setFlag("Widget2", true);
        assertEquals("", close(true));
        Device.setFlag("Widget2", false);
        Device.setFlag("Activity", true);
        assertEquals("stop", close(true));
        assertEquals("start", close(false));
    }
}
