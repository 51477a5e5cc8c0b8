package com.prilevex.battery;

import android.content.Context;

import com.prilevex.battery.helpers.WidgetBaseProvider;

/**
 * The 1x1 widget; its flag "Widget1" is stored before the base's start and stop checks read it.
 */
public class WidgetProvider1x1 extends WidgetBaseProvider {

    @Override
    public void onEnabled(Context context) {
        saveBooleanPref(context, "Widget1", true);
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        saveBooleanPref(context, "Widget1", false);
        super.onDisabled(context);
    }
}
