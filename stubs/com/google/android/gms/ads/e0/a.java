// Stand-in for the Google Mobile Ads SDK's reward item.
package com.google.android.gms.ads.e0;

public class a {
}
