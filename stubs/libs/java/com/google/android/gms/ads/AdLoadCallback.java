// Stand-in for Google Mobile Ads' AdLoadCallback (play-services-ads, not served here): told on the main looper when
// a full-screen ad (InterstitialAd, AppOpenAd) has loaded or failed to load.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
