// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings (firebase-config, not served here): the app
// builds it with no settings, and the Remote Config stand-in uses none.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
