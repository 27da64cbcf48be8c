package com.obmevo.android.dcmetro.util;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs a user action as an analytics event named by the action, with its category and label.
 */
public class Analytics {

    public static void logEvent(Activity activity, String category, String action, String label) {
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, label);
        FirebaseAnalytics.getInstance(activity).logEvent(action, bundle);
    }
}
