package com.tencent.qcloud.tuikit.tuichat.ui.view.input.gift;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Division for the gift panel's sizes, rounded half up to 10 decimal places.
 */
public class DoubleUtils {
    private static final int DEF_DIV_SCALE = 10;

    public static double div(double v1, double v2) {
        BigDecimal b1 = BigDecimal.valueOf(v1);
        BigDecimal b2 = BigDecimal.valueOf(v2);
        return b1.divide(b2, DEF_DIV_SCALE, RoundingMode.HALF_UP).doubleValue();
    }
}
