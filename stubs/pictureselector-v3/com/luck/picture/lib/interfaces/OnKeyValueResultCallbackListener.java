// Stand-in for PictureSelector v3's OnKeyValueResultCallbackListener: one compressed picture.
package com.luck.picture.lib.interfaces;

public interface OnKeyValueResultCallbackListener {
    void onCallback(String srcPath, String resultPath);
}
