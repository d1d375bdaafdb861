package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * Stand-in for XPopup's PositionPopupView (com.lxj.xpopup, not served): the content sits at the
 * top of the screen, offsetY below it, popupWidth wide when set, centred when isCenterHorizontal.
 */
public class PositionPopupView extends BasePopupView {
    private FrameLayout positionPopupContainer;

    public PositionPopupView(@NonNull Context context) {
        super(context);
        positionPopupContainer = new FrameLayout(context);
        // Taps on the content stay there and do not count as outside.
        positionPopupContainer.setClickable(true);
        addView(positionPopupContainer);
    }

    @Override
    protected void addInnerContent() {
        LayoutInflater.from(getContext()).inflate(getImplLayoutId(), positionPopupContainer, true);
    }

    @Override
    public BasePopupView show() {
        int width = popupInfo.popupWidth > 0 ? popupInfo.popupWidth : LayoutParams.WRAP_CONTENT;
        int gravity = Gravity.TOP | (popupInfo.isCenterHorizontal ? Gravity.CENTER_HORIZONTAL : Gravity.START);
        LayoutParams params = new LayoutParams(width, LayoutParams.WRAP_CONTENT, gravity);
        params.topMargin = popupInfo.offsetY;
        positionPopupContainer.setLayoutParams(params);
        return super.show();
    }
}
