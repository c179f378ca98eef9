/*
 * Converts between dp, sp and pixels using the display metrics of the context's resources; the
 * to-pixel methods round to an int and the reverse ones return unrounded floats.
 */
package com.pelveren.lercenker.common.util;

import android.content.Context;

/**
 * dp / sp / px conversions with the context's display density.
 */
public final class UnitConverter {

    private UnitConverter() {
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncation rounds positive values to the nearest pixel: 10 dp at
        // density 2.625 is 26.25, which gives 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float px2dp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static float px2sp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
