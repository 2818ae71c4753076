package com.caldarel.uav.util.prefs;

import android.content.Context;

/**
 * Holds the application Context for code that has none of its own. wrapContext returns the given
 * Context unchanged.
 */
public class ContextHelper {
    private static Context context;

    public static void init(Context context) {
        ContextHelper.context = context;
    }

    public static Context wrapContext(Context base) {
        return base;
    }
}
