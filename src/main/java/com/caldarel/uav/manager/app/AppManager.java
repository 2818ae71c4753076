package com.caldarel.uav.manager.app;

import android.app.Application;

/**
 * Keeps the Application that the process started with.
 */
public class AppManager {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }
}
