/*
 * Keeps a pool of preloaded native ads keyed by ad unit id. addAdUnit starts an asynchronous load
 * whose success callback appends the ad to a shared list. getNativeAdForAdUnitId hands out the
 * earliest matching ad, drops it from the list and starts a new load for the same unit. A unit
 * must be passed to addAdUnit before its first lookup, since lookups only draw from ads that have
 * already loaded.
 */
package com.obmevo.android.dcmetro.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.ArrayList;
import java.util.List;

public class AdmobNativeAdManager {
    private final String TAG = AdmobNativeAdManager.class.getSimpleName();

    /**
     * Loaded ads in arrival order; a unit gets several entries if it was requested more than once
     * before being consumed.
     */
    private List<AdHolder> adHolders;

    private Context context;

    public AdmobNativeAdManager(Context context) {
        this.context = context;
        adHolders = new ArrayList<>();
    }

    public void addAdUnit(final String adUnitId){
        Log.d("PerformanceMilestones", getClass().getName() + " addAdUnit");

        // Each call issues one request: success appends one holder, while failure only logs and
        // stores nothing, so that unit stays empty until addAdUnit is called again.
        AdLoader adLoader   = new AdLoader.Builder(context, adUnitId).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                                    @Override
                                    public void onNativeAdLoaded(NativeAd nativeAd) {
                                        Log.d("AdmobNativeAdManager", "Native ad loaded");

                                        AdHolder adHolder = new AdHolder(adUnitId, nativeAd);
                                        adHolders.add(adHolder);

                                        Log.d("AdmobNativeAdManager", adHolders.toString());

                                    }
                                }).withAdListener(new AdListener() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        Log.e("AdmobNativeAdManager","Fetching native ad failed. Code: " + loadAdError);
                                    }
                                }).withNativeAdOptions(new NativeAdOptions.Builder()
                                        .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_BOTTOM_RIGHT)
                                        .build()).build();

        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);



    }

    /**
     * Returns null when no ad for the unit has finished loading yet, for example right after the
     * first addAdUnit call.
     */
    public NativeAd getNativeAdForAdUnitId(String adUnitId){
        for(AdHolder adHolder : adHolders){
            if(adHolder != null && adHolder.getAdUnitId().equals(adUnitId)){
                NativeAd nativeAd = adHolder.getNativeAd();
                // Removing inside the for-each loop does no harm here only because the method
                // returns right after; iterating on would throw ConcurrentModificationException.
                adHolders.remove(adHolder);

                Log.d("AdmobNativeAdManager",adHolders.toString());

                // Starts a replacement load so the pool refills for the next lookup; the returned
                // ad has left the list, so each ad is handed out once.
                addAdUnit(adUnitId);

                return nativeAd;
            }
        }
        return null;
    }


    private class AdHolder {
        private String adUnitId;
        private NativeAd nativeAd;

        public AdHolder(String adUnitId, NativeAd nativeAd) {
            this.adUnitId = adUnitId;
            this.nativeAd = nativeAd;
        }

        public String getAdUnitId() {
            return adUnitId;
        }

        public void setAdUnitId(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public NativeAd getNativeAd() {
            return nativeAd;
        }

        public void setNativeAd(NativeAd nativeAd) {
            this.nativeAd = nativeAd;
        }

        @Override
        public String toString() {
            return "AdHolder{" +
                    "adUnitId='" + adUnitId + '\'' +
                    '}';
        }
    }

}
