package com.obmevo.android.dcmetro.services;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Overrides only the token callback; incoming messages are not handled here.
 */
public class MetroFirebaseInstanceIdService extends FirebaseMessagingService {

    private static final String TAG = "InstanceIdService";

    /**
     * Called when a new messaging token is generated for this app instance.
     */
    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);
        // Only the arrival of a token is logged, never the token itself.
        Log.d(TAG, "Refreshed token received");

        // Runs on every refresh, including the first token issued after install.
        sendRegistrationToServer(newToken);
    }

    /**
     * Hook for passing the new token on; currently does nothing.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }


}
