// Stand-in for PictureSelector v3's BottomNavBarStyle: the bottom bar's colour.
package com.luck.picture.lib.style;

public class BottomNavBarStyle {
    private int backgroundColor;

    public void setBottomNarBarBackgroundColor(int color) {
        backgroundColor = color;
    }

    public int getBottomNarBarBackgroundColor() {
        return backgroundColor;
    }
}
