// Stand-in for the Google Mobile Ads SDK's interstitial ad: a blank test ad that loads at once and,
// when shown, reports shown and then dismissed. Nothing is fetched.
package com.google.android.gms.ads.a0;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.f;
import com.google.android.gms.ads.k;

public class a {
    private k callback;

    public static void a(Context context, String unitId, f request, b_2 loadCallback) {
        loadCallback.b(new a());
    }

    public void b(k callback) {
        this.callback = callback;
    }

    public void d(Activity activity) {
        if (callback != null) {
            callback.e();
            callback.b();
        }
    }
}
