// Stand-in for PictureSelector v3's PictureSelectorStyle: the bottom bar's style.
package com.luck.picture.lib.style;

public class PictureSelectorStyle {
    private BottomNavBarStyle bottomBarStyle = new BottomNavBarStyle();

    public void setBottomBarStyle(BottomNavBarStyle style) {
        bottomBarStyle = style;
    }

    public BottomNavBarStyle getBottomBarStyle() {
        return bottomBarStyle;
    }
}
