// Stand-in for the Google Mobile Ads SDK's interstitial load callback.
package com.google.android.gms.ads.a0;

import com.google.android.gms.ads.l;

public abstract class b_2 {
    public abstract void a(l error);

    public abstract void b(a ad);
}
