// Stand-in for Google Mobile Ads' AdRequest (play-services-ads, not served here): a request for one ad; the plain ads
// take no targeting, so it carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
