// Stand-in for Firebase Realtime Database's FirebaseDatabase (firebase-database, not served here): its tree is read
// over HTTP from the stand-in transit server named by the system property "transit.standin".
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
