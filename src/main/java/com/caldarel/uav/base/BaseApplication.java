/*
 * Abstract application base whose onCreate starts Bugly crash reporting before subclass startup
 * code that follows its super call.
 */
package com.caldarel.uav.base;

import com.tencent.bugly.crashreport.CrashReport;

public abstract class BaseApplication extends android.app.Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Bugly crash report
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
    }
}
