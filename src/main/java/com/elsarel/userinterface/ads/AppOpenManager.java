package com.elsarel.userinterface.ads;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.lifecycle.LifecycleObserver;

import com.elsarel.userinterface.R;
import com.elsarel.userinterface.base.BaseApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Shows an app-open ad over the current activity when the app comes to the foreground, unless the ad-free upgrade is
 * bought. The ad is loaded ahead, so the first start of the app only loads one. It observes the application's
 * lifecycle; AppOpenManager_LifecycleAdapter calls onStart.
 */
public class AppOpenManager implements LifecycleObserver {

    private static final String TAG = "AppOpenManager";

    private final BaseApplication application;

    private AppOpenAd appOpenAd;

    public AppOpenManager(BaseApplication application) {
        this.application = application;
    }

    void onStart() {
        if (PreferenceManager.getDefaultSharedPreferences(application).getBoolean("AD_FREE_PURCHASED", false)) {
            return;
        }
        Activity currentActivity = application.getCurrentActivity();
        if (appOpenAd != null && currentActivity != null) {
            appOpenAd.show(currentActivity);
            appOpenAd = null;
        }
        if (appOpenAd == null) {
            fetchAd();
        }
    }

    private void fetchAd() {
        AppOpenAd.load(application, application.getString(R.string.admob_app_open_unit_id), new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        Log.d(TAG, "onAdFailedToLoad " + error);
                    }
                });
    }
}
