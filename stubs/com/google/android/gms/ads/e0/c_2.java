// Stand-in for the Google Mobile Ads SDK's rewarded-ad load callback.
package com.google.android.gms.ads.e0;

import com.google.android.gms.ads.l;

public abstract class c_2 {
    public abstract void a(l error);

    public abstract void b(b_2 ad);
}
