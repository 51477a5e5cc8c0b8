/*
 * Reports whether the active network uses a Wi-Fi, cellular or VPN transport. On API 23 and later
 * it reads the active Network's capabilities; on older builds it reads the type of the active
 * NetworkInfo. A missing manager, network or capabilities object returns false, and any other
 * transport leaves status at 0, which also returns false.
 */
package com.prilevex.battery.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkUtils {

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // These codes are local, and only the zero versus non-zero difference reaches the result.
        int NETWORK_STATUS_NOT_CONNECTED = 0;
        int NETWORK_STATUS_MOBILE = 1;
        int NETWORK_STATUS_WIFI = 2;
        int NETWORK_STATUS_VPN = 3;

        int status = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (cm == null) {
                return false;
            }

            Network nw = cm.getActiveNetwork();
            if (nw == null) return false;
            NetworkCapabilities actNw = cm.getNetworkCapabilities(nw);
            if (actNw == null) return false;
            // Later checks overwrite earlier ones, so a Wi-Fi network that also reports VPN ends
            // at 3; any match still gives a non-zero status.
            if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                status = NETWORK_STATUS_WIFI;
            }
            if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                status = NETWORK_STATUS_MOBILE;
            }
            if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                status = NETWORK_STATUS_VPN;
            }
        } else {
            if (cm == null) {
                return false;
            }

            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo == null) return false;
            // getType returns a single value, so at most one of these three branches matches.
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                status = NETWORK_STATUS_WIFI;
            }

            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                status = NETWORK_STATUS_MOBILE;
            }

            if (networkInfo.getType() == ConnectivityManager.TYPE_VPN) {
                status = NETWORK_STATUS_VPN;
            }
        }
        return (status != NETWORK_STATUS_NOT_CONNECTED);
    }
}
