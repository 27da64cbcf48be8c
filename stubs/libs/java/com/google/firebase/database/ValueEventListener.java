// Stand-in for Firebase Realtime Database's ValueEventListener (firebase-database, not served here): receives the
// node read at a DatabaseReference, or the error that stopped the read.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError error);
}
