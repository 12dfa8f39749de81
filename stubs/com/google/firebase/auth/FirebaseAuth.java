// Stand-in for com.google.firebase.auth.FirebaseAuth, a small in-process sign-in service: a
// credential signs in a user whose uid is derived from the credential's provider and token, kept
// for this process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = new FirebaseUser(uidOf(credential));
        synchronized (this) {
            currentUser = user;
        }
        return Tasks.forResult(new AuthResult());
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** 28 characters of the SHA-256 of provider and token, so one account always gets one uid. */
    private static String uidOf(AuthCredential credential) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((credential.provider + ":" + credential.token).getBytes(StandardCharsets.UTF_8));
            StringBuilder uid = new StringBuilder();
            for (int i = 0; uid.length() < 28; i++) uid.append(String.format("%02x", digest[i]));
            return uid.substring(0, 28);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
