// Stand-in for com.google.android.gms.tasks.Tasks (play-services-tasks), part of the Google
// Sign-In stand-in: sign-in is a Google Play service that can't be had here. It makes the
// completed tasks that GoogleSignIn hands back.
package com.google.android.gms.tasks;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<>(null, e);
    }
}
