package com.lxj.xpopup.core;

/**
 * Stand-in for XPopup's PopupInfo (com.lxj.xpopup, not served): the builder's options that a
 * popup applies when it is shown.
 */
public class PopupInfo {
    public boolean hasShadowBg = true;
    public boolean isDismissOnTouchOutside = true;
    public boolean isDestroyOnDismiss = false;
    public int offsetY = 0;
    public int popupWidth = 0;
    public boolean isCenterHorizontal = false;
}
