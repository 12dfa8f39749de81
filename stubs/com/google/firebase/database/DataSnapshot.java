// Plain stand-in for com.google.firebase.database.DataSnapshot: a copy of a node's value (null if
// absent, a HashMap for a map node).
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
