// Stand-in for Google Mobile Ads' NativeAdOptions (play-services-ads, not served here): the plain native ad shows no
// AdChoices mark, so the placement is taken and not kept.
package com.google.android.gms.ads.nativead;

public final class NativeAdOptions {

    public static final int ADCHOICES_BOTTOM_RIGHT = 2;

    private NativeAdOptions() {
    }

    public static final class Builder {

        public Builder setAdChoicesPlacement(int placement) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
