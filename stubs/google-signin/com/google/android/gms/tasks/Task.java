// Stand-in for com.google.android.gms.tasks.Task (play-services-tasks), part of the Google
// Sign-In stand-in: sign-in is a Google Play service that can't be had here. Only completed
// tasks are made (see Tasks), which is all GoogleSignIn.getSignedInAccountFromIntent gives.
package com.google.android.gms.tasks;

public class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    // Throws the failure if it is of the given type, else wraps it, as the real Task does.
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exception != null) {
            if (exceptionType.isInstance(exception)) {
                throw exceptionType.cast(exception);
            }
            throw new RuntimeException(exception);
        }
        return result;
    }
}
