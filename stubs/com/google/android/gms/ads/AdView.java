/* Stand-in for Google Mobile Ads (play-services-ads, not served here): only what the plugin calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A banner: a load reports loaded, impression and paid; a click reports clicked, opened, closed. */
public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener = new AdListener() {};
    private OnPaidEventListener paidListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
        // Unlike the real banner, a tap on this view reports clicked, opened and closed at once.
        setOnClickListener(v -> {
            adListener.onAdClicked();
            adListener.onAdOpened();
            adListener.onAdClosed();
        });
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidListener = listener;
    }

    /**
     * The request is ignored and only the ad unit id prefix decides the result, unlike the real
     * SDK, which fetches an ad over the network; a load also reports an impression and a paid
     * event.
     */
    public void loadAd(AdRequest request) {
        StandInAd.post(() -> {
            if (destroyed) {
                return;
            }
            LoadAdError error = StandInAd.loadError(adUnitId);
            if (error != null) {
                adListener.onAdFailedToLoad(error);
                return;
            }
            adListener.onAdLoaded();
            adListener.onAdImpression();
            if (paidListener != null) {
                paidListener.onPaidEvent(StandInAd.paidValue());
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
