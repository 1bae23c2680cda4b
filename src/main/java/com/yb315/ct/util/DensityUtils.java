/*
 * Converts density-independent pixels to whole screen pixels using the display density of the
 * given context.
 */
package com.yb315.ct.util;

import android.content.Context;

public class DensityUtils {
    /**
     * Rounds to the nearest pixel; for example 10dp at density 3.0 gives 30.
     */
    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
