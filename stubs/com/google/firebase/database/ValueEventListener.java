// Stand-in for Firebase Realtime Database's ValueEventListener (com.google.firebase:firebase-database),
// which no Maven registry serves.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
