/*
 * A start-up hook that takes the Application. Its body is empty.
 */
package lib.startup;

import android.app.Application;

/**
 * Runs last in the process start, after the controller and Bluetooth context exist; nothing here
 * reads the Application back.
 */
public class StartupHelper {
    public static void init(Application app) {
    }
}
