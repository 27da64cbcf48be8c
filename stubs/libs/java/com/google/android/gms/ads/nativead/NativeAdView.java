// Stand-in for Google Mobile Ads' NativeAdView (play-services-ads, not served here): a frame that keeps the views
// registered for a native ad's assets; setNativeAd fills the headline and call-to-action text views.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeAdView extends FrameLayout {

    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private View iconView;
    private View priceView;
    private View starRatingView;
    private View storeView;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The plain ad has no media to show in it. */
    public void setMediaView(MediaView mediaView) {
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public View getIconView() {
        return iconView;
    }

    public void setPriceView(View view) {
        priceView = view;
    }

    public View getPriceView() {
        return priceView;
    }

    public void setStarRatingView(View view) {
        starRatingView = view;
    }

    public View getStarRatingView() {
        return starRatingView;
    }

    public void setStoreView(View view) {
        storeView = view;
    }

    public View getStoreView() {
        return storeView;
    }

    /**
     * Writes the headline and call-to-action text into their registered views when those are
     * TextViews, unlike the Google Mobile Ads NativeAdView, which leaves filling them to the app;
     * other registered views get nothing.
     */
    public void setNativeAd(NativeAd nativeAd) {
        if (headlineView instanceof TextView) {
            ((TextView) headlineView).setText(nativeAd.getHeadline());
        }
        if (callToActionView instanceof TextView) {
            ((TextView) callToActionView).setText(nativeAd.getCallToAction());
        }
    }
}
