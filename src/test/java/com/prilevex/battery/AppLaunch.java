package com.prilevex.battery;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The app's start, with Robolectric as the device: run on request only, as
 * {@code mvn -q test -Dtest=AppLaunch} with the battery state in -Dlevel, -Dscale, -Dtemperature
 * (tenths of a degree C), -Dvoltage (mV), -Dstatus, -Dhealth (BatteryManager codes) and
 * -Dtechnology. It prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        Device.settingsAndPlayServices();

        // The launcher activity from the manifest, then the service that it asks for.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(BatteryService.class, service).create().startCommand(0, 1);
        // The device's battery state. Android hands a sticky broadcast to a new receiver only
        // after its onCreate returns, Robolectric within registerReceiver: so it goes out once
        // the service is up.
        app.sendStickyBroadcast(Device.battery(Integer.getInteger("level", 80), Integer.getInteger("scale", 100),
                Integer.getInteger("temperature", 312), Integer.getInteger("voltage", 4200),
                Integer.getInteger("status", BatteryManager.BATTERY_STATUS_CHARGING),
                Integer.getInteger("health", BatteryManager.BATTERY_HEALTH_GOOD)));
        shadowOf(getMainLooper()).idle();

        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            String id = view.getResources().getResourceEntryName(view.getId());
            if (view instanceof TextView) {
                System.out.println(id + ": " + ((TextView) view).getText());
            } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                    && (id.equals("battery_image") || id.equals("charging_image"))) {
                int res = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
                System.out.println(id + ": " + view.getResources().getResourceEntryName(res));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
