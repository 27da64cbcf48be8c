/*
 * Registers the child views of a recycler row as the asset slots of a Google native ad view. Each
 * slot (media, headline, body, call to action, icon, price, star rating, store) is tied to one ad
 * asset.
 */
package com.obmevo.android.dcmetro.util.admob;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obmevo.android.dcmetro.R;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;

public class NativeAdViewHolder extends RecyclerView.ViewHolder {

    public NativeAdViewHolder(View view) {
        super(view);
        // The row layout must contain this id. The lookups below search inside adView, not the
        // whole row.
        NativeAdView adView = view.findViewById(R.id.unified_native_ad_view);

        adView.setMediaView(adView.findViewById(R.id.appinstall_media));
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));
    }
}
