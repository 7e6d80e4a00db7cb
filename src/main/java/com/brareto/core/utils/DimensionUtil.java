/*
 * Converts dp to pixels, rounded: 10 dp at density 1.5 gives 15.
 */
package com.brareto.core.utils;

import android.content.Context;

public class DimensionUtil {
    public static int dip2px(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
