/*
 * Converts sizes for the UI widgets: dp values become whole pixels, and a dp value can be turned
 * into an sp text size that ignores the font scale.
 */
package com.caldarel.ui.util;

import android.content.Context;

import com.caldarel.uav.support.ScreenUtils;

/**
 * dp to pixel conversions, rounded to nearest by ScreenUtils.dpToPx.
 */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        return ScreenUtils.dpToPx(context, dp);
    }

    /**
     * The int overload widens to float and rounds the same way as dp2px.
     */
    public static int dpToPx(Context context, int dp) {
        return dp2px(context, dp);
    }

    /**
     * A size in dp as a text size in sp, so the text keeps its size whatever the user's font scale.
     */
    public static float toTextSize(Context context, float dp) {
        // The value is dp × density ÷ scaledDensity. For example, with density 2 and scaledDensity
        // 2.6 (font scale 1.3), 10 dp gives about 7.69 sp. That is then scaled back by 2.6 to 20
        // px, which is the same as 10 dp.
        return dp * context.getResources().getDisplayMetrics().density
                / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
