package com.prilevex.battery.application;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.n;
import com.google.android.gms.ads.z.c_2;

/**
 * appContext is only set once onCreate has run; getInstance returns null before that.
 */
public class BatteryApplication extends MultiDexApplication {

    private static Context appContext;

    public static Context getInstance() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = this;
        n.a(this, new c_2() {
            @Override
            public void a(com.google.android.gms.ads.z.b_2 initializationStatus) {
                // Initialization complete
            }
        });
     }

}
