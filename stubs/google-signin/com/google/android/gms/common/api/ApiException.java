// Stand-in for com.google.android.gms.common.api.ApiException (play-services-basement), part of
// the Google Sign-In stand-in: sign-in is a Google Play service that can't be had here. It
// carries only the status code, e.g. 12501 (GoogleSignInStatusCodes.SIGN_IN_CANCELLED).
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    private final int statusCode;

    public ApiException(int statusCode) {
        super(statusCode + ": ");
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
