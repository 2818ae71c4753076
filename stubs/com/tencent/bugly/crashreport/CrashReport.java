// Stand-in for the Bugly crash service (not served as a jar): a plain stand-in that reports nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    /**
     * Empty: Bugly's initCrashReport starts crash capture and reporting.
     */
    public static void initCrashReport(Context context, String appId, boolean debug) {
    }
}
