package com.zalrevo.app.utils;

import android.graphics.Bitmap;

/**
 * Scales pictures down for sending.
 */
public class PictureCompressUtil {

    /**
     * Scales the bitmap down, keeping its aspect ratio, until it fits in pixelW x pixelH. A
     * bitmap that already fits is returned as it is: 1440 x 1920 into 720 x 960 gives 720 x 960,
     * 2000 x 1000 gives 720 x 360.
     */
    public Bitmap ratio(Bitmap image, float pixelW, float pixelH) {
        int w = image.getWidth();
        int h = image.getHeight();
        float scale = Math.min(pixelW / w, pixelH / h);
        if (scale >= 1f) {
            return image;
        }
        int newW = Math.max(1, Math.round(w * scale));
        int newH = Math.max(1, Math.round(h * scale));
        return Bitmap.createScaledBitmap(image, newW, newH, true);
    }
}
