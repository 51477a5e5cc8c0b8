// Stand-in for the Google Mobile Ads SDK's banner listener.
package com.google.android.gms.ads;

public abstract class c_2 {
    /** The banner failed to load. */
    public void n(l error) {
    }

    /** The banner loaded. */
    public void p() {
    }
}
