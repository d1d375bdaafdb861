// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions (play-services-base),
// part of the Google Sign-In stand-in: sign-in is a Google Play service that can't be had here.
// With no service to ask, the options (ID token for the server's client id, email) go nowhere.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static final class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
