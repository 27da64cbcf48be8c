// Stand-in for Firebase Authentication's FirebaseUser (firebase-auth, not served here): the signed-in user and its
// local uid.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
