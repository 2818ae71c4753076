/*
 * Eagerly created singleton returned by getInstance. init receives the Application and its body is
 * empty.
 */
package com.caldarel.uav.core;

import android.app.Application;

/**
 * Process-wide singleton, initialised once with the Application.
 */
public class AppController {
    private static final AppController INSTANCE = new AppController();

    public static AppController getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
    }
}
