// Stand-in for Firebase Realtime Database's DatabaseError (firebase-database, not served here): why a read failed.
package com.google.firebase.database;

public class DatabaseError {

    private final Exception cause;

    DatabaseError(Exception cause) {
        this.cause = cause;
    }

    public Exception toException() {
        return new Exception("Database read failed: " + cause.getMessage(), cause);
    }
}
