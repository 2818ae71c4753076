/*
 * Holds static screen helpers: a dp-to-pixel conversion, the navigation bar height from the
 * platform dimension, and a cache of the screen size in AppPreferences. getScreenSize() reads the
 * size from that cache, and the first time it finds none it measures the display through
 * saveScreenSize() and reads the stored values back.
 */
package com.caldarel.uav.support;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.caldarel.uav.SydApplication;
import com.caldarel.uav.util.prefs.AppPreferences;

import util.Logger;

public class ScreenUtils {
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values, e.g.
        // 10dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28px.
        return (int) (dp * density + 0.5f);

    }

    public static void saveScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // The keys "screenWidth" and "screenHeight" must match the ones getScreenSize() reads
        // back; the stored values are raw pixels from the default display.
        boolean isWidth= AppPreferences.putInt(SydApplication.getAppContext(),"screenWidth",screenWidth);
        boolean isHeight= AppPreferences.putInt(SydApplication.getAppContext(),"screenHeight",screenHeight);
        Logger.i("widthPixels = " + screenWidth + ",heightPixels = " + screenHeight+"isWidth:",
                isWidth,"isHeight:",isHeight);
    }
    /**
     * The system navigation bar's height in px, 0 where the platform names none.
     */
    public static int getNavigationBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int[] getScreenSize(Activity activity){
        int [] result=new int[2];

        int screenWidth=AppPreferences.getInt(activity,"screenWidth",-1);
        int screenHeight=AppPreferences.getInt(activity,"screenHeight",-1);
        // -1 is the missing-value default, so if either dimension was never stored, both are
        // measured and stored again, then reread rather than taken from the local variables.
        if(screenWidth==-1||screenHeight==-1){
            saveScreenSize(activity);
            screenWidth=AppPreferences.getInt(activity,"screenWidth",-1);
            screenHeight=AppPreferences.getInt(activity,"screenHeight",-1);
        }
        result[0]=screenWidth;
        result[1]=screenHeight;
        Logger.i("widthPixels = " + screenWidth + ",heightPixels = " + screenHeight);
        return result;
    }
}
