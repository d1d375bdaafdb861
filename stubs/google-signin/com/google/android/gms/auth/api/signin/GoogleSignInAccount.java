// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (play-services-base),
// part of the Google Sign-In stand-in: sign-in is a Google Play service that can't be had here.
// An account only ever comes from the result Intent its caller hands in (see GoogleSignIn).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String id;
    private final String idToken;

    GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }
}
