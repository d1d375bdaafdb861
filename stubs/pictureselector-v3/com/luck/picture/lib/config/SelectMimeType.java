// Stand-in for PictureSelector v3's SelectMimeType: v2's PictureMimeType values.
package com.luck.picture.lib.config;

public final class SelectMimeType {
    public static int ofImage() {
        return PictureMimeType.ofImage();
    }
}
