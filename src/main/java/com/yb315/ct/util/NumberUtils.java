/*
 * Rounds and formats doubles through BigDecimal.valueOf, which starts from the double's shortest
 * decimal string rather than its binary value.
 */
package com.yb315.ct.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounding is half-up on the decimal value, so 2.675 rounds to 2.68.
 */
public class NumberUtils {
    public static double round(double value, int scale) {
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Without trailing zeros: 1.5 gives "1.5", 2.0 gives "2", 37.25 gives "37.25".
     */
    public static String format(double value) {
        // toPlainString keeps large values out of exponent form: 1000.0 strips to 1E+3 but prints
        // as "1000".
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    /**
     * Always two decimals: 37.5 gives "37.50".
     */
    public static String formatPrice(double value) {
        return formatDecimal(value, 2);
    }

    /**
     * Exactly digits decimals: (2.3, 2) gives "2.30".
     */
    public static String formatDecimal(double value, int digits) {
        return BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_UP).toPlainString();
    }
}
