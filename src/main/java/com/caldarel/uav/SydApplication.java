/*
 * Application subclass that keeps the application context in a static field and, at process start,
 * initialises the context helper, app manager, Bluetooth library, app controller and startup
 * helper in that order.
 */
package com.caldarel.uav;

import android.content.Context;
import android.util.Log;
import com.inuker.bluetooth.library.BluetoothContext;
import com.caldarel.uav.base.BaseApplication;
import com.caldarel.uav.util.prefs.ContextHelper;
import com.caldarel.uav.core.AppController;
import com.caldarel.uav.manager.app.AppManager;
import lib.startup.StartupHelper;

public class SydApplication extends BaseApplication {
    private static Context appContext;

    public static Context getAppContext() {
        // Returns null until onCreate has run.
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the helpers that follow are initialised, so they can already reach it
        // through getAppContext.
        appContext = getApplicationContext();
        ContextHelper.init(appContext);
        AppManager.init(this);
        BluetoothContext.set(this);

        AppController.getInstance().init(this);
        Log.i("SydApplication", "初始化进程。。。。。。。。。");

        StartupHelper.init(this);
    }
}
