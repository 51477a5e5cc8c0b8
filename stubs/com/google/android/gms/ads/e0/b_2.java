// Stand-in for the Google Mobile Ads SDK's rewarded ad: a blank test ad that loads at once and,
// when shown, reports shown, the reward, then dismissed. Nothing is fetched.
package com.google.android.gms.ads.e0;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.f;
import com.google.android.gms.ads.k;
import com.google.android.gms.ads.p;

public class b_2 {
    private k callback;

    public static void a(Context context, String unitId, f request, c_2 loadCallback) {
        loadCallback.b(new b_2());
    }

    public void b(k callback) {
        this.callback = callback;
    }

    public void c(Activity activity, p rewardListener) {
        if (callback != null) {
            callback.e();
        }
        rewardListener.a(new a());
        if (callback != null) {
            callback.b();
        }
    }
}
