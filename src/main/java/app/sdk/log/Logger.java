/*
 * Writes error messages to Android's log at error level with a trailing newline, optionally
 * putting the caller's file name and line number in front.
 */
package app.sdk.log;

import android.util.Log;

public class Logger {

    /**
     * Takes the first stack frame whose file name lacks "Logger", skipping this class's own
     * frames; if every frame matches, it returns an empty string.
     */
    private static String getCallerLocation() {
        StringBuilder loc = new StringBuilder();
        StackTraceElement[] elements = new Exception().getStackTrace();
        for (StackTraceElement e : elements) {
            String filename = e.getFileName();
            if (!filename.contains(Logger.class.getSimpleName())) {
                loc.append("");
                loc.append(e.getFileName());
                loc.append("");
                loc.append(e.getLineNumber());
                loc.append("");
                break;
            }
        }
        return loc.toString();
    }


    public static void error(String msg) {
        error("", msg);
    }

    public static void error(String tag, String msg) {
        errorWithLocation(tag, msg, false);
    }

    public static void errorWithLocation(String tag, String msg, boolean isLogLocation) {
        StringBuilder log = new StringBuilder();
        if (isLogLocation) log.append(getCallerLocation());
        log.append(msg);
        log.append("\n");
        Log.e(tag, log.toString());
    }

}
