/*
 * A static init hook that takes the Application and keeps no state.
 */
package com.caldarel.uav.manager.app;

import android.app.Application;

/**
 * Told of the Application at the process start; nothing here reads it back.
 */
public class AppManager {
    public static void init(Application app) {
    }
}
