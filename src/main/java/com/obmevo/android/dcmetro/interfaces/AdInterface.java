/*
 * Declares one no-argument method, showInterstitialAd, which implementing classes must provide.
 */
package com.obmevo.android.dcmetro.interfaces;

public interface AdInterface {
    void showInterstitialAd();
}
