/*
 * Robolectric tests of NetworkUtils.isOnline and of the answers AdManager and its load and show
 * callbacks give. Every answer sent to the shared callback is appended to results, so comparing
 * the whole list checks both the values and how many answers arrived. JUnit makes a new instance
 * for each test, so results starts empty every time.
 */
package com.prilevex.battery.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.google.android.gms.ads.l;
import com.prilevex.battery.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Boolean> results = new ArrayList<>();
    private final AdManager.BooleanCallback callback = results::add;

    /**
     * Passes the given transports to Device.network, then asks isOnline. Calling it with no
     * arguments sets up a network with no transport.
     */
    private boolean onlineWith(int... transports) {
        Device.network(transports);
        return NetworkUtils.isOnline(context);
    }

    @Test
    public void onlineOnlyOverWifiCellularOrVpn() {
        assertTrue(onlineWith(NetworkCapabilities.TRANSPORT_WIFI));
        assertTrue(onlineWith(NetworkCapabilities.TRANSPORT_CELLULAR));
        assertTrue(onlineWith(NetworkCapabilities.TRANSPORT_VPN));
        assertFalse(onlineWith(NetworkCapabilities.TRANSPORT_BLUETOOTH));
        // A network with no transport at all counts as offline.
        assertFalse(onlineWith());

        // The null check shows this case has no active network at all, unlike the cases above,
        // where a network exists but has no counted transport.
        Device.offline();
        assertNull(context.getSystemService(ConnectivityManager.class).getActiveNetwork());
        assertFalse(NetworkUtils.isOnline(context));
    }

    @Test
    public void finishingActivityAnswersFalse() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The activity is finished before the load starts, and exactly one false answer is
        // expected.
        activity.finish();
        new AdManager().loadInterstitial(activity, "unit", callback);
        assertEquals(List.of(false), results);
    }

    @Test
    public void failedRewardedLoadFallsBackToAnInterstitial() {
        AdManager ads = new AdManager();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Nothing waits after this call, so the true answer must already be in results when it
        // returns.
        new InterstitialLoadCallback(ads, activity, "unit", callback).a(new l());
        assertNull(ads.rewardedAd);
        assertEquals(List.of(true), results);
    }

    @Test
    public void dismissedRewardedAdAnswersFalseOnlyWithoutAReward() {
        AdManager ads = new AdManager();
        // A null activity is passed because this test never shows an ad.
        FullScreenCallback dismissed = new FullScreenCallback(new InterstitialLoadCallback(ads, null, "unit", callback));
        ads.rewardEarned = true;
        dismissed.b();
        assertEquals(List.of(), results);
        // Results keep piling up, so the next assertion also proves the first b() call added
        // nothing.
        ads.rewardEarned = false;
        dismissed.b();
        assertEquals(List.of(false), results);
    }
}
