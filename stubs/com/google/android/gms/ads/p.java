// Stand-in for the Google Mobile Ads SDK's reward listener.
package com.google.android.gms.ads;

import com.google.android.gms.ads.e0.a;

public interface p {
    void a(a reward);
}
