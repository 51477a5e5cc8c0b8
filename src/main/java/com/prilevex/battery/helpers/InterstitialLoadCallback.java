/*
 * Load callback for the rewarded ad, carrying the AdManager, activity, interstitial unit id and
 * result callback that FullScreenCallback and RewardListener read back. On failure, a clears
 * rewardedAd and falls back to loadInterstitial. On success, b stores the ad, attaches a
 * FullScreenCallback and then calls c with the activity and a RewardListener, so the final result
 * comes through those helpers.
 */
package com.prilevex.battery.helpers;

import android.app.Activity;

import com.google.android.gms.ads.l;

class InterstitialLoadCallback extends com.google.android.gms.ads.e0.c_2 {
    final AdManager adManager;
    final Activity activity;
    final String interstitialUnitId;
    final AdManager.BooleanCallback callback;

    InterstitialLoadCallback(AdManager adManager,Activity activity, String interstitialUnitId, AdManager.BooleanCallback callback) {
        this.adManager = adManager;
        this.activity = activity;
        this.interstitialUnitId=interstitialUnitId;
        this.callback=callback;
    }

    @Override
    public void a(l loadAdError) {
        adManager.rewardedAd = null;
        // No rewarded ads loaded, so load an interstitial ad
        adManager.loadInterstitial(activity,interstitialUnitId, callback);
    }

    @Override
    public void b(com.google.android.gms.ads.e0.b_2 ad) {
        adManager.rewardedAd = ad;

        // Set the callback for when the ad is shown
        adManager.rewardedAd.b(new FullScreenCallback(this));

        // Show the ad
        adManager.rewardedAd.c(activity, new RewardListener(this));
    }

}
