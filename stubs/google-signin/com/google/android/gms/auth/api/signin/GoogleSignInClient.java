// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (play-services-auth),
// part of the Google Sign-In stand-in: sign-in is a Google Play service that can't be had here.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

public class GoogleSignInClient {

    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    // SignInHubActivity must be declared in the app's manifest.
    public Intent getSignInIntent() {
        return new Intent(context, SignInHubActivity.class);
    }
}
