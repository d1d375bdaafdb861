package com.tencent.qcloud.tuikit.tuichat.ui.view.input.gift;

/**
 * The gift panel's division helper (GiftFragment calls it unqualified); the app's DoubleUtils.
 */
class DoubleUtils {

    static double div(double a, double b) {
        return com.zalrevo.app.utils.DoubleUtils.div(a, b);
    }
}
