// Stand-in for Google Mobile Ads' NativeAd (play-services-ads, not served here): a plain native ad's headline and call
// to action, and the listener an AdLoader delivers it to.
package com.google.android.gms.ads.nativead;

public class NativeAd {

    private final String headline;
    private final String callToAction;

    public NativeAd(String headline, String callToAction) {
        this.headline = headline;
        this.callToAction = callToAction;
    }

    public String getHeadline() {
        return headline;
    }

    public String getCallToAction() {
        return callToAction;
    }

    /** The stand-in holds nothing to release. */
    public void destroy() {
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
