/*
 * Converts dp to px using the display density, rounding half up: 2.5 dp at density 1.5 gives 3.75,
 * which becomes 4.
 */
package com.prirevio.ctdialog.util;

import android.content.Context;

/**
 * function: dp 与 px 转换
 */

public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
