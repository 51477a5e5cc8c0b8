// Stand-in for the Google Mobile Ads SDK's ad error.
package com.google.android.gms.ads;

public class a {
}
