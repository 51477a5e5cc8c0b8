package com.prilevex.battery;

import android.content.Context;

import com.prilevex.battery.helpers.WidgetBaseProvider;

/**
 * The 2x1 widget; its flag "Widget2" is stored before the base's start and stop checks read it.
 */
public class WidgetProvider2x1 extends WidgetBaseProvider {

    @Override
    public void onEnabled(Context context) {
        saveBooleanPref(context, "Widget2", true);
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        saveBooleanPref(context, "Widget2", false);
        super.onDisabled(context);
    }
}
