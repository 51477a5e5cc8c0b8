/*
 * Handles the reward event: it sets AdManager.rewardEarned before reporting true, so
 * FullScreenCallback's b later skips reporting false.
 */
package com.prilevex.battery.helpers;

import com.google.android.gms.ads.p;

class RewardListener implements p {
    final InterstitialLoadCallback loadCallback;
    RewardListener(InterstitialLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void a(com.google.android.gms.ads.e0.a rewardItem) {
        // Grant the user their reward
        loadCallback.adManager.rewardEarned = true;
        loadCallback.callback.onResult(true);
    }
}
