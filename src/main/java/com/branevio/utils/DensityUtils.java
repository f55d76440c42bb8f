/*
 * Converts dp to whole pixels with the system display density, adding 0.5 before truncating to
 * round. For example, 3 dp at density 1.5 gives 4.5 + 0.5, which is 5 px.
 */
package com.branevio.utils;

import android.content.res.Resources;

/**
 * dp 转 px
 */
public class DensityUtils {

    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(float dp) {
        return dip2px(dp);
    }
}
