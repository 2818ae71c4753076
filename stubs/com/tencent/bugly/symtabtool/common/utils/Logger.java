// Stand-in for the Bugly symtab tool's logger (not served as a jar): prints to the console.
package com.tencent.bugly.symtabtool.common.utils;

public class Logger {

    public static void info(String format, Object... args) {
        System.out.println(String.format(format, args));
    }

    public static void error(String message) {
        System.err.println(message);
    }

    public static void exception(Throwable e) {
        e.printStackTrace();
    }
}
