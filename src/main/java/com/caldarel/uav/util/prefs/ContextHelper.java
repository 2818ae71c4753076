/*
 * Start-up hooks for the application Context. Neither method keeps or alters it.
 */
package com.caldarel.uav.util.prefs;

import android.content.Context;

/**
 * Told of the application Context at the process start (nothing here reads it back). wrapContext
 * returns the given Context unchanged.
 */
public class ContextHelper {
    public static void init(Context context) {
    }

    public static Context wrapContext(Context base) {
        return base;
    }
}
