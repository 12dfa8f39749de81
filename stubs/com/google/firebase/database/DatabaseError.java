// Plain stand-in for com.google.firebase.database.DatabaseError (type only: the in-memory tree
// never cancels a listener).
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
