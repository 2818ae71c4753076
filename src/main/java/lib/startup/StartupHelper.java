package lib.startup;

import android.app.Application;

/**
 * Runs last in the process start, after the controller and Bluetooth context exist; keeps the
 * Application it was given.
 */
public class StartupHelper {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }
}
