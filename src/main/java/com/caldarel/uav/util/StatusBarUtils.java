/*
 * Sets an activity's status bar colour from a colour resource and, in the dark variant, also
 * switches the bar's icons to the light form.
 */
package com.caldarel.uav.util;

import android.app.Activity;
import android.view.View;
import android.view.Window;

/**
 * Colours the status bar of an activity.
 */
public class StatusBarUtils {

    public static void setStatusBarColor(Activity activity, int colorRes) {
        Window window = activity.getWindow();
        window.setStatusBarColor(activity.getResources().getColor(colorRes));
    }

    /**
     * Dark bar: the icons are drawn light over it.
     */
    public static void setStatusBarDarkColor(Activity activity, int colorRes) {
        setStatusBarColor(activity, colorRes);
        View decor = activity.getWindow().getDecorView();
        // Only the light-status-bar bit is cleared, and the other system UI flags already set on
        // the decor view are kept.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
