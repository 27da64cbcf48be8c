// Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads, not served here): load delivers a plain ad to the
// callback on the main looper (a load error without an ad unit id); show puts a plain dialog saying it is an ad, with
// a Close button, over the activity.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public final class InterstitialAd {

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                callback.onAdFailedToLoad(new LoadAdError(1, "No ad unit id"));
            } else {
                callback.onAdLoaded(new InterstitialAd());
            }
        });
    }

    public void show(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Advertisement")
                .setMessage("Ad: Plain stand-in interstitial")
                .setPositiveButton("Close", null)
                .show();
    }
}
