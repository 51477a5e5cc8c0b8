package com.prilevex.battery;

import android.content.Context;

import com.prilevex.battery.helpers.WidgetBaseProvider;

/**
 * The n_1x1 widget; its flag "Widget3" is stored before the base's start and stop checks read it.
 */
public class WidgetProvider_n_1x1 extends WidgetBaseProvider {

    @Override
    public void onEnabled(Context context) {
        saveBooleanPref(context, "Widget3", true);
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        saveBooleanPref(context, "Widget3", false);
        super.onDisabled(context);
    }
}
