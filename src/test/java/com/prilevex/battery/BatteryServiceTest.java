/*
 * Robolectric tests of BatteryService: a service is created, the main looper is drained so its
 * startup work runs, then a sticky ACTION_BATTERY_CHANGED intent built by Device is sent and the
 * last broadcast the app sent is read back as the service's rebroadcast. The tests check the
 * foreground notification and its id kept under "BatteryNID" in the "Battery" preferences, the
 * rebroadcast extras, the health texts, and whether destroying the service starts it again
 * depending on the "Activity" flag.
 */
package com.prilevex.battery;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BatteryServiceTest {
    private final NotificationManager notifications = Device.app().getSystemService(NotificationManager.class);

    /**
     * Only create is called, not startCommand; idling the main looper lets anything queued during
     * onCreate run before the test asserts.
     */
    private ServiceController<BatteryService> start() {
        ServiceController<BatteryService> service = Robolectric.buildService(BatteryService.class).create();
        shadowOf(getMainLooper()).idle();
        return service;
    }

    /** The service's rebroadcast of the given battery state. */
    private Intent rebroadcast(Intent battery) {
        Device.app().sendStickyBroadcast(battery);
        shadowOf(getMainLooper()).idle();
        // If the service sent nothing in reply, the newest entry is the battery intent itself and
        // the action check below fails.
        List<Intent> sent = shadowOf(Device.app()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.prilevex.batteryserviceintent", last.getAction());
        return last;
    }

    @Test
    public void servicePostsItsNotificationRebroadcastsAndComesBackOnDestroy() {
        ServiceController<BatteryService> service = start();
        Notification posted = shadowOf(service.get()).getLastForegroundNotification();
        int id = shadowOf(service.get()).getLastForegroundNotificationId();
        assertSame(posted, shadowOf(notifications).getNotification(id));
        // The foreground id is also saved in preferences, which is what lets a later service
        // remove this notification (see notificationOfAnEarlierServiceIsReplaced).
        assertEquals(id, Device.app().getSharedPreferences("Battery", Context.MODE_PRIVATE).getInt("BatteryNID", -1));

        // With scale -1 the level 42 is still reported as 42 and "42%"; 255 tenths of a degree
        // gives 25.5C and 25.5*9/5+32 = 77.9F; 3700 mV gives 3.7V; status FULL counts as charging.
        Intent info = rebroadcast(Device.battery(42, -1, 255, 3700,
                BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_HEALTH_OVERHEAT));
        assertEquals(42, info.getIntExtra("Level Integer", 0));
        assertEquals("42%", info.getStringExtra("Level"));
        assertEquals("25.5C", info.getStringExtra("TemperatureC"));
        assertEquals("77.9F", info.getStringExtra("TemperatureF"));
        assertEquals("3.7V", info.getStringExtra("Voltage"));
        assertEquals("Overheat", info.getStringExtra("Health"));
        assertEquals("Li-ion", info.getStringExtra("Tec"));
        assertTrue(info.getBooleanExtra("Charging", false));

        // With the "Activity" flag set, destroying the service must cancel its notification and
        // start the service again.
        Device.setFlag("Activity", true);
        service.destroy();
        assertNull(shadowOf(notifications).getNotification(id));
        assertEquals(BatteryService.class.getName(),
                shadowOf(Device.app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void destroyedWithoutFlagsStaysDown() {
        // With no "Activity" or widget flag set, destroy starts no service.
        start().destroy();
        assertNull(shadowOf(Device.app()).getNextStartedService());
    }

    @Test
    public void onlyChargingOrFullCountsAsCharging() {
        start();
        // Only DISCHARGING and NOT_CHARGING are tried here; FULL gives Charging true in the first
        // test.
        for (int status : new int[] {BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_STATUS_NOT_CHARGING}) {
            Intent info = rebroadcast(Device.battery(50, 100, 300, 4000, status, BatteryManager.BATTERY_HEALTH_GOOD));
            assertFalse(info.getBooleanExtra("Charging", true));
        }
    }

    @Test
    public void healthCodesHaveTheirTexts() {
        BatteryService service = start().get();
        assertEquals("Good", service.getHealthText(BatteryManager.BATTERY_HEALTH_GOOD));
        assertEquals("Overheat", service.getHealthText(BatteryManager.BATTERY_HEALTH_OVERHEAT));
        assertEquals("Dead", service.getHealthText(BatteryManager.BATTERY_HEALTH_DEAD));
        assertEquals("Over voltage", service.getHealthText(BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE));
        assertEquals("Unspecified failure", service.getHealthText(BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE));
        // A code without its own text, such as COLD, maps to "Unknown".
        assertEquals("Unknown", service.getHealthText(BatteryManager.BATTERY_HEALTH_COLD));
    }

    @Test
    public void notificationOfAnEarlierServiceIsReplaced() {
        // Plays the notification left by an earlier service, with its id 77 stored as
        // "BatteryNID"; the new service must cancel 77 and store its own id.
        notifications.notify(77, new Notification());
        Device.app().getSharedPreferences("Battery", Context.MODE_PRIVATE).edit().putInt("BatteryNID", 77).commit();
        int id = shadowOf(start().get()).getLastForegroundNotificationId();
        assertNull(shadowOf(notifications).getNotification(77));
        assertEquals(id, Device.app().getSharedPreferences("Battery", Context.MODE_PRIVATE).getInt("BatteryNID", -1));
    }
}
