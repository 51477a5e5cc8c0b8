/*
 * Robolectric tests of the three widget providers and their link to BatteryService. ENABLED and
 * DISABLED broadcasts go straight to a provider's onReceive, which sets or clears its "Widget1",
 * "Widget2" or "Widget3" flag in the "Battery" preferences and starts or stops the service.
 * Widgets are created through ShadowAppWidgetManager and their texts read after a sticky battery
 * broadcast reaches a created service; boot and update broadcasts are checked against the flags
 * and the running-service list.
 */
package com.prilevex.battery;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * The shadow keeps each widget's inflated views, so texts and clicks can be checked on them.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(Device.app()));

    private static void send(AppWidgetProvider provider, String action) {
        // Calling onReceive directly runs the provider's callbacks synchronously, without a looper
        // idle.
        provider.onReceive(Device.app(), new Intent(action));
    }

    private static boolean flag(String key) {
        return Device.app().getSharedPreferences("Battery", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    private static Intent nextStart() {
        return shadowOf(Device.app()).getNextStartedService();
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    /**
     * Level 180 of 200 is 90%, 312 tenths is 31.2C or 88.16F, 4200 mV is 4.2V, and the status is
     * charging.
     */
    private static void battery() {
        Device.app().sendStickyBroadcast(Device.battery(180, 200, 312, 4200,
                BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_HEALTH_GOOD));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void enabledWidgetsStartTheServiceAndShowTheBattery() {
        AppWidgetProvider[] providers = {new WidgetProvider1x1(), new WidgetProvider2x1(), new WidgetProvider_n_1x1()};
        int[] layouts = {R.layout.widget1x1, R.layout.widget2x1, R.layout.widget_n_1x1};
        int[] ids = new int[3];
        for (int i = 0; i < 3; i++) {
            // Each ENABLED sets the flag numbered by the provider's place in the array and starts
            // the service.
            send(providers[i], AppWidgetManager.ACTION_APPWIDGET_ENABLED);
            assertTrue(flag("Widget" + (i + 1)));
            assertEquals(BatteryService.class.getName(), nextStart().getComponent().getClassName());
            ids[i] = widgets.createWidget(providers[i].getClass(), layouts[i]);
        }
        // "c" is set to false before the service is created; the widgets then show 88.16F, while
        // the update test, which leaves "c" unset, sees 31.2C.
        Device.setFlag("c", false);
        Robolectric.buildService(BatteryService.class).create();
        battery();

        assertEquals("90%", text(ids[0], R.id.widget_battery_level));
        assertEquals("88.16F", text(ids[0], R.id.widget_temperature_voltage));
        assertEquals("90%", text(ids[1], R.id.widget_battery_level_));
        assertEquals("88.16F", text(ids[1], R.id.widget_temperature_));
        assertEquals("4.2V", text(ids[1], R.id.widget_voltage_));
        assertEquals("90%", text(ids[2], R.id.widget_battery_level__));
        // The n_1x1 widget's charging indicator shows because the status is charging.
        assertEquals(View.VISIBLE, widgets.getViewFor(ids[2]).findViewById(R.id.widget_charging__).getVisibility());

        // Clicking the 2x1 widget opens the main screen.
        widgets.getViewFor(ids[1]).performClick();
        assertEquals(BatteryActivity.class.getName(),
                shadowOf(Device.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disablingStopsTheServiceOnlyWithTheLastWidget() {
        AppWidgetProvider[] providers = {new WidgetProvider1x1(), new WidgetProvider2x1(), new WidgetProvider_n_1x1()};
        for (AppWidgetProvider provider : providers) {
            send(provider, AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        }
        // With the service listed as running and the Activity flag set, each disable clears its
        // flag, but only the third and last one stops the service.
        Device.running(true);
        Device.setFlag("Activity", true);
        for (int i = 0; i < 3; i++) {
            assertNull(shadowOf(Device.app()).getNextStoppedService());
            send(providers[i], AppWidgetManager.ACTION_APPWIDGET_DISABLED);
            assertFalse(flag("Widget" + (i + 1)));
        }
        assertEquals(BatteryService.class.getName(),
                shadowOf(Device.app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void updateRedrawsThroughTheRunningService() {
        Robolectric.buildService(BatteryService.class).create();
        battery();
        Device.setFlag("Widget1", true);
        int id = widgets.createWidget(WidgetProvider1x1.class, R.layout.widget1x1);
        // A newly created widget shows an empty level until an update arrives, even though the
        // service already holds the battery state.
        assertEquals("", text(id, R.id.widget_battery_level));

        // The service is listed as running before the update, which then fills the widget with 90%
        // and 31.2C.
        Device.running(true);
        new WidgetProvider1x1().onReceive(Device.app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        assertEquals("90%", text(id, R.id.widget_battery_level));
        assertEquals("31.2C", text(id, R.id.widget_temperature_voltage));
    }

    @Test
    public void bootStartsTheServiceOnlyForAWidget() {
        // Boot with only the Activity flag starts nothing; once a widget flag is set, boot starts
        // the service.
        Device.setFlag("Activity", true);
        Device.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        assertNull(nextStart());

        Device.setFlag("Widget2", true);
        Device.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        assertEquals(BatteryService.class.getName(), nextStart().getComponent().getClassName());
    }
}
