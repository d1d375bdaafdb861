package com.zalrevo.app.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal arithmetic without binary rounding noise.
 */
public class DoubleUtils {

    private static final int DEF_DIV_SCALE = 10;

    /**
     * a / b to 10 decimal places, rounded half up: div(1, 3) gives 0.3333333333. b must not be 0
     * (BigDecimal throws ArithmeticException).
     */
    public static double div(double a, double b) {
        BigDecimal b1 = new BigDecimal(Double.toString(a));
        BigDecimal b2 = new BigDecimal(Double.toString(b));
        return b1.divide(b2, DEF_DIV_SCALE, RoundingMode.HALF_UP).doubleValue();
    }
}
