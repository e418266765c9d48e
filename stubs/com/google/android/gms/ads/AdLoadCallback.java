/* Stand-in for Google Mobile Ads (play-services-ads, not served here): only what the plugin calls. */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<T> {
    public void onAdLoaded(T ad) {}
    public void onAdFailedToLoad(LoadAdError adError) {}
}
