package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/**
 * Stand-in for XPopup's BasePopupView (com.lxj.xpopup, not served). The popup is a full-screen
 * view laid over the activity's content: show() adds it there, dismiss() takes it away. The
 * popup's Context must be an Activity. Its lifecycle is resumed while shown and destroyed by destroy().
 */
public abstract class BasePopupView extends FrameLayout implements LifecycleOwner {
    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    private static final int SHADOW_BG_COLOR = Color.parseColor("#7F000000");

    public PopupInfo popupInfo;
    private boolean isCreated = false;

    public BasePopupView(@NonNull Context context) {
        super(context);
        // A tap that no content view takes lands here, outside the popup's content.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupInfo.isDismissOnTouchOutside) {
                    dismiss();
                }
            }
        });
    }

    /**
     * The layout put into the popup's content container, when addInnerContent is not overridden.
     */
    protected int getImplLayoutId() {
        return 0;
    }

    /**
     * Fills the content container. Runs once, just before onCreate.
     */
    protected abstract void addInnerContent();

    /**
     * Runs once, on the first show, after the content is in place.
     */
    protected void onCreate() {
    }

    public BasePopupView show() {
        if (getParent() != null) {
            return this;
        }
        if (lifecycle.getCurrentState() != Lifecycle.State.DESTROYED) {
            lifecycle.setCurrentState(Lifecycle.State.RESUMED);
        }
        if (!isCreated) {
            isCreated = true;
            addInnerContent();
            onCreate();
        }
        setBackgroundColor(popupInfo.hasShadowBg ? SHADOW_BG_COLOR : Color.TRANSPARENT);
        ViewGroup content = ((Activity) getContext()).findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return this;
    }

    public void dismiss() {
        removeFromParent();
        if (popupInfo.isDestroyOnDismiss) {
            destroy();
        }
    }

    public void destroy() {
        removeFromParent();
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            lifecycle.setCurrentState(Lifecycle.State.DESTROYED);
        }
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    private void removeFromParent() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
