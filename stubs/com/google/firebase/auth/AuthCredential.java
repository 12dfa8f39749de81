// Plain stand-in for com.google.firebase.auth.AuthCredential: the provider and the token it
// carries.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
