// Stand-in for com.google.android.gms.auth.api.signin.internal.SignInHubActivity
// (play-services-auth), the screen that GoogleSignInClient.getSignInIntent() opens. Sign-in is a
// Google Play service that can't be had here, so it finishes at once with RESULT_CANCELED.
// It must be declared in the app's manifest.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.os.Bundle;

public class SignInHubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
