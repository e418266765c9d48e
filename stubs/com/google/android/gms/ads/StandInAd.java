/* Stand-in for Google Mobile Ads (play-services-ads, not served here): the part its ads share, not in the real SDK.
 * Answers come later on the main thread, as the service answers asynchronously. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class StandInAd {
    private FullScreenContentCallback callback = new FullScreenContentCallback() {};
    private OnPaidEventListener paidListener;
    private boolean shown;

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The service refuses a malformed ad unit id; null when the id is well formed. */
    public static LoadAdError loadError(String adUnitId) {
        if (adUnitId != null && adUnitId.startsWith("ca-app-pub-")) {
            return null;
        }
        return new LoadAdError(1, "Invalid ad unit id: " + adUnitId, "com.google.android.gms.ads");
    }

    public static AdValue paidValue() {
        return new AdValue(1, "USD", 1000);
    }

    public static <T> void answerLoad(String adUnitId, AdLoadCallback<T> loadCallback, T ad) {
        post(() -> {
            LoadAdError error = loadError(adUnitId);
            if (error == null) {
                loadCallback.onAdLoaded(ad);
            } else {
                loadCallback.onAdFailedToLoad(error);
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidListener = listener;
    }

    /** Runs the ad through shown, impression, paid, the reward if any, dismissed; once only. */
    protected void play(Runnable reward) {
        post(() -> {
            if (shown) {
                callback.onAdFailedToShowFullScreenContent(new AdError(3, "The ad has already been shown.", "com.google.android.gms.ads"));
                return;
            }
            shown = true;
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
            if (paidListener != null) {
                paidListener.onPaidEvent(paidValue());
            }
            if (reward != null) {
                reward.run();
            }
            callback.onAdDismissedFullScreenContent();
        });
    }
}
