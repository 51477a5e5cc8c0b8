/*
 * Listener that InterstitialLoadCallback attaches to the rewarded ad, reading AdManager state
 * through it: c falls back to loadInterstitial with the same activity, unit id and callback, b
 * reports false unless a reward was recorded, and e clears rewardedAd.
 */
package com.prilevex.battery.helpers;

import com.google.android.gms.ads.k;

class FullScreenCallback extends k {

    final InterstitialLoadCallback loadCallback;

    FullScreenCallback(InterstitialLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void c(com.google.android.gms.ads.a adError) {
        // Ad failed to show, so load an interstitial ad
        loadCallback.adManager.loadInterstitial(loadCallback.activity,loadCallback.interstitialUnitId, loadCallback.callback);
    }

    @Override
    public void b() {
        if (!loadCallback.adManager.rewardEarned) {
            loadCallback.callback.onResult(false);
        }
    }

    @Override
    public void e() {
        loadCallback.adManager.rewardedAd = null;
    }
}
