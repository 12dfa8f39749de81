// Plain stand-in for com.google.firebase.storage.UploadTask; only its TaskSnapshot type is used.
package com.google.firebase.storage;

public class UploadTask {
    private UploadTask() {
    }

    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
