/*
 * Wraps a CameraCapture in a Runnable whose run() passes it to the static
 * CameraCapture.runCaptureTask, so that task can go wherever a Runnable is accepted.
 */
package com.tencent.liteav.videoproducer.capture.camera;

final class CaptureTaskRunnable implements Runnable {

    private final CameraCapture mCapture;

    private CaptureTaskRunnable(CameraCapture cameraCapture) {
        mCapture = cameraCapture;
    }

    public static Runnable create(CameraCapture cameraCapture) {
        return new CaptureTaskRunnable(cameraCapture);
    }

    @Override
    public final void run() {
        CameraCapture.runCaptureTask(mCapture);
    }
}
