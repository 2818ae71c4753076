package com.caldarel.ui.util;

import android.content.Context;

/**
 * dp to pixel conversions, rounded to nearest as in ScreenUtils.dpToPx.
 */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, int dp) {
        return dp2px(context, dp);
    }

    /**
     * A size in dp as a text size in sp, so the text keeps its size whatever the user's font scale.
     */
    public static float toTextSize(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density
                / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
