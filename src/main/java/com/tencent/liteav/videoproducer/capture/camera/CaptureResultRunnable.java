/*
 * Bundles a callback, a total capture result and the request that produced it into one Runnable
 * that can be handed to any executor. When run, it delivers all three together to the static
 * CameraCaptureCallback.handleCaptureResult.
 */
package com.tencent.liteav.videoproducer.capture.camera;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

final class CaptureResultRunnable implements Runnable {

    private final CameraCaptureCallback           mCapture;
    private final TotalCaptureResult              mTotalCaptureResult;
    private final CaptureRequest                  mCaptureRequest;

    /**
     * All three fields are final and set only here, so run() always sees exactly the values passed
     * to create.
     */
    private CaptureResultRunnable(CameraCaptureCallback capture,
                                  TotalCaptureResult result,
                                  CaptureRequest request) {
        mCapture = capture;
        mTotalCaptureResult = result;
        mCaptureRequest = request;
    }

    public static Runnable create(CameraCaptureCallback capture,
                                  TotalCaptureResult result,
                                  CaptureRequest request) {
        return new CaptureResultRunnable(capture, result, request);
    }

    @Override
    public final void run() {
        CameraCaptureCallback.handleCaptureResult(mCapture, mTotalCaptureResult, mCaptureRequest);
    }
}
