package com.tencent.qcloud.tuicore.util;

/**
 * Stand-in for TUICore's ClickUtils (com.tencent.qcloud.tuicore, not served): lets a click
 * through only when the last one is at least a second ago.
 */
public class ClickUtils {
    private static final long MIN_DELAY_TIME = 1000;
    private static long lastClickTime = 0;

    /**
     * True when this click may act, false when it follows the previous one too closely.
     */
    public static boolean isFastClick() {
        long curClickTime = System.currentTimeMillis();
        boolean flag = curClickTime - lastClickTime >= MIN_DELAY_TIME;
        lastClickTime = curClickTime;
        return flag;
    }
}
