// Stand-in for Firebase Authentication's FirebaseAuth (firebase-auth, not served here): there is always one signed-in
// user, whose uid is a random UUID made once per process.
package com.google.firebase.auth;

import java.util.UUID;

public final class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final FirebaseUser currentUser = new FirebaseUser(UUID.randomUUID().toString());

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
