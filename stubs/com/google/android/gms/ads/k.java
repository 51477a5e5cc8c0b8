// Stand-in for the Google Mobile Ads SDK's full-screen content callback.
package com.google.android.gms.ads;

public abstract class k {
    /** Dismissed. */
    public void b() {
    }

    /** Failed to show. */
    public void c(a error) {
    }

    /** Shown. */
    public void e() {
    }
}
