/*
 * Holds one banner view, one interstitial and one rewarded ad, and reports each outcome through
 * BooleanCallback. loadBanner keeps the given view and attaches a listener: its n override hides
 * and clears the view and reports false, and its p override makes the view visible and reports
 * true. loadInterstitial builds a request and, once the ad arrives, stores it, attaches a listener
 * and calls d with the activity. loadRewardedAd resets rewardEarned and hands the result to
 * InterstitialLoadCallback, which falls back to loadInterstitial when the rewarded load fails.
 */
package com.prilevex.battery.helpers;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.f;
import com.google.android.gms.ads.k;
import com.google.android.gms.ads.l;

public class AdManager {
    /**
     * Non-null only between loadBanner and a failed load, since the n override sets it back to
     * null; showBanner uses this to pick its path.
     */
    private AdView bannerView;
    private com.google.android.gms.ads.a0.a interstitialAd;

    /**
     * Package-visible so InterstitialLoadCallback and FullScreenCallback can store and clear it.
     */
    com.google.android.gms.ads.e0.b_2 rewardedAd;

    private f adRequest;

    /**
     * Reset by each loadRewardedAd, set by RewardListener, and read by FullScreenCallback to
     * decide whether to report false.
     */
    boolean rewardEarned = false;

    public void destroyBanner() {
        if (bannerView != null) {
            bannerView.a();
        }
    }

    public void pauseBanner() {
        if (bannerView != null) {
            bannerView.c();
        }
    }

    /**
     * The callback fires only on the loadBanner path; when a banner is already held, only d is
     * called on it.
     */
    public void showBanner(AdView adView, BooleanCallback callback) {
        if (bannerView != null) {
            bannerView.d();
        } else {
            loadBanner(adView, callback);
        }
    }

    public void loadBanner(AdView adView, BooleanCallback callback) {
        bannerView = adView;

        bannerView.setAdListener(new com.google.android.gms.ads.c_2() {
            @Override
            public void n(l adError) {
                super.n(adError);
                bannerView.setVisibility(View.GONE);
                // Clearing the field makes the next showBanner load again instead of reusing a
                // failed view.
                bannerView = null;
                callback.onResult(false);
            }

            @Override
            public void p() {
                super.p();
                bannerView.setVisibility(View.VISIBLE);
                callback.onResult(true);
            }
        });

        // This local shadows the adRequest field, so the field is not updated by banner loads.
        f adRequest = new f.a().c();
        bannerView.b(adRequest);
    }


    public void loadInterstitial(Activity activity, String interstitialUnitId, BooleanCallback callback) {
        // Reports false at once, and no load request is made for a missing or finishing activity.
        if (activity == null || activity.isFinishing()) {
            callback.onResult(false);
            return;
        }

        // Load an ad.
        adRequest = new f.a().c();

        com.google.android.gms.ads.a0.a.a(activity, interstitialUnitId, adRequest, new com.google.android.gms.ads.a0.b_2() {
            @Override
            public void a(l loadAdError) {
                interstitialAd = null;
                callback.onResult(false);
            }

            @Override
            public void b(com.google.android.gms.ads.a0.a interstitialAd) {
                // The callback parameter shadows the field, so AdManager.this is needed to reach
                // the field.
                AdManager.this.interstitialAd = interstitialAd;

                AdManager.this.interstitialAd.b(new k() {
                    @Override
                    public void c(com.google.android.gms.ads.a adError) {
                        callback.onResult(false);
                    }

                    @Override
                    public void e() {
                        AdManager.this.interstitialAd = null;
                    }

                    @Override
                    public void b() {
                        callback.onResult(true);
                    }
                });
                // The activity may have started finishing between the request and this callback,
                // so it is checked again before d is called.
                if (activity == null || activity.isFinishing()) {
                    callback.onResult(false);
                    return;
                }
                AdManager.this.interstitialAd.d(activity);
            }
        });
    }


    /**
     * The result reaches the callback through RewardListener, FullScreenCallback or the
     * interstitial fallback, not from this method.
     */
    public void loadRewardedAd(final Activity activity, String rewardedUnitId, String interstitialUnitId,  BooleanCallback callback) {
        rewardEarned = false;

        // Create an ad request
        adRequest = new f.a().c();

        // Load a rewarded ad
        com.google.android.gms.ads.e0.b_2.a(activity, rewardedUnitId, adRequest,
                new InterstitialLoadCallback(this,activity, interstitialUnitId, callback));
    }

    public interface BooleanCallback {
        void onResult(boolean result);
    }
}
