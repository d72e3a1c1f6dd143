// Stand-in for Firebase Realtime Database (DatabaseError): in-memory replacement, not the real SDK.
// The in-memory tree never fails, so no error is ever made.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
