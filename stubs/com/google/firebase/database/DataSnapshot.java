// Stand-in for Firebase Realtime Database's DataSnapshot (com.google.firebase:firebase-database),
// which no Maven registry serves: the value at one location when it was read.
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** The stored value, a Map of the children's values for an inner location, or null when empty. */
    public Object getValue() {
        return value;
    }
}
