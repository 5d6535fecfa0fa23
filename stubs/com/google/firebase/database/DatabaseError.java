// Stand-in for Firebase Realtime Database's DatabaseError (com.google.firebase:firebase-database),
// which no Maven registry serves. The process-local tree never fails, so none is ever made.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
