// Stand-in for the Google Mobile Ads SDK's initialization status.
package com.google.android.gms.ads.z;

public class b_2 {
}
