/*
 * Packages a capture callback and a capture request into a Runnable, so that a later run() passes
 * both to the static CameraCaptureCallback.handleCaptureRequest. The static create factory is the
 * only way to build one.
 */
package com.tencent.liteav.videoproducer.capture.camera;

import android.hardware.camera2.CaptureRequest;

final class CaptureRequestRunnable implements Runnable {

    private final CameraCaptureCallback           mCapture;
    private final CaptureRequest                  mCaptureRequest;

    private CaptureRequestRunnable(CameraCaptureCallback capture, CaptureRequest request) {
        mCapture = capture;
        mCaptureRequest = request;
    }

    public static Runnable create(CameraCaptureCallback capture, CaptureRequest request) {
        return new CaptureRequestRunnable(capture, request);
    }

    @Override
    public final void run() {
        CameraCaptureCallback.handleCaptureRequest(mCapture, mCaptureRequest);
    }
}
