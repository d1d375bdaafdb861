// Stand-in for PictureSelector v3's gallery and camera builders: each setting is handed to the v2
// builder; the v3 compress engine runs as v2's compress engine and sets each picture's compressPath.
package com.luck.picture.lib.basic;

import android.net.Uri;

import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureParameterStyle;
import com.luck.picture.lib.style.PictureSelectorStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Forwards each v3 setter to the wrapped v2 builder and returns this for chaining; forResult
 * adapts v2's list callback to v3's ArrayList one.
 */
public class PictureSelectionModel {
    private final com.luck.picture.lib.PictureSelectionModel v2;

    PictureSelectionModel(com.luck.picture.lib.PictureSelectionModel v2) {
        this.v2 = v2;
    }

    public PictureSelectionModel setMaxSelectNum(int max) {
        v2.maxSelectNum(max);
        return this;
    }

    public PictureSelectionModel setSelectMaxFileSize(long kb) {
        v2.filterMaxFileSize(kb);
        return this;
    }

    public PictureSelectionModel isDisplayCamera(boolean display) {
        v2.isCamera(display);
        return this;
    }

    public PictureSelectionModel setImageEngine(ImageEngine engine) {
        v2.imageEngine(engine);
        return this;
    }

    public PictureSelectionModel setSelectionMode(int mode) {
        v2.selectionMode(mode);
        return this;
    }

    public PictureSelectionModel isDirectReturnSingle(boolean direct) {
        v2.isSingleDirectReturn(direct);
        return this;
    }

    public PictureSelectionModel setSelectorUIStyle(PictureSelectorStyle style) {
        PictureParameterStyle v2Style = new PictureParameterStyle();
        v2Style.pictureBottomBgColor = style.getBottomBarStyle().getBottomNarBarBackgroundColor();
        v2.setPictureStyle(v2Style);
        return this;
    }

    public PictureSelectionModel setCompressEngine(CompressFileEngine engine) {
        v2.isCompress(true).compressEngine((context, list, call) -> {
            ArrayList<Uri> uris = new ArrayList<>();
            for (LocalMedia m : list) uris.add(m.getPath().contains("://") ? Uri.parse(m.getPath()) : Uri.fromFile(new File(m.getPath())));
            int[] done = {0};
            // Results fill pictures in callback order, ignoring source, unlike PictureSelector v3,
            // which matches each result to its source path.
            engine.onStartCompress(context, uris, (source, result) -> {
                LocalMedia m = list.get(done[0]++);
                m.setCompressed(result != null);
                m.setCompressPath(result);
                if (done[0] == list.size()) call.onCall(list);
            });
        });
        return this;
    }

    public void forResult(OnResultCallbackListener<LocalMedia> listener) {
        v2.forResult(new com.luck.picture.lib.listener.OnResultCallbackListener<LocalMedia>() {
            @Override
            public void onResult(List<LocalMedia> result) {
                listener.onResult(result == null ? null : new ArrayList<>(result));
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }
}
