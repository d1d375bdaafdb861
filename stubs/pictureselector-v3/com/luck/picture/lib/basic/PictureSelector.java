// Stand-in for PictureSelector v3's com.luck.picture.lib.basic.PictureSelector: hands on to the
// v2 picker (com.luck.picture.lib.PictureSelector) that the Java screens use.
package com.luck.picture.lib.basic;

import android.app.Activity;
import android.content.Context;

public final class PictureSelector {
    private final com.luck.picture.lib.PictureSelector v2;

    private PictureSelector(Context context) {
        v2 = com.luck.picture.lib.PictureSelector.create((Activity) context);
    }

    public static PictureSelector create(Context context) {
        return new PictureSelector(context);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(v2.openGallery(mimeType));
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(v2.openCamera(mimeType));
    }
}
