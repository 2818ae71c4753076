/*
 * Static logging helpers. d, i, w and e map to DEBUG, INFO, WARN and ERROR and take the tag from
 * their first argument. The debug, warn and error methods that take a separate tag use all of
 * their varargs as text.
 */
package util;

import android.util.Log;

import logging.upload.AsyncLogger;

/**
 * The String methods have empty bodies, so those messages are discarded. The varargs methods take
 * the tag first and write the other parts, joined by spaces, to android.util.Log and to AsyncLogger.
 */
public class Logger {
    public static void  info(String info){}
    public static void  debug(String info){}
    public static void  warn(String info){}

    public static void d(Object... parts) { println(Log.DEBUG, tag(parts), text(parts, 1)); }
    public static void i(Object... parts) { println(Log.INFO, tag(parts), text(parts, 1)); }
    public static void w(Object... parts) { println(Log.WARN, tag(parts), text(parts, 1)); }
    public static void e(Object... parts) { println(Log.ERROR, tag(parts), text(parts, 1)); }
    /**
     * Same as d, so the first part becomes the tag.
     */
    public static void log(Object... parts) { d(parts); }
    public static void debug(String tag, Object... parts) { println(Log.DEBUG, tag, text(parts, 0)); }
    public static void warn(String tag, Object... parts) { println(Log.WARN, tag, text(parts, 0)); }
    public static void error(String tag, Object... parts) { println(Log.ERROR, tag, text(parts, 0)); }

    private static void println(int priority, String tag, String text) {
        Log.println(priority, tag, text);
        // Every level is passed to AsyncLogger.debug as the tag, a space, then the text.
        AsyncLogger.debug(tag + " " + text);
    }

    private static String tag(Object[] parts) {
        // Example: d() with no parts gives tag "Logger" and empty text.
        return parts.length > 0 ? String.valueOf(parts[0]) : "Logger";
    }

    /**
     * Example: d("Net", "sent", 3) builds the text from index 1 as "sent 3".
     */
    private static String text(Object[] parts, int from) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < parts.length; i++) {
            sb.append(i > from ? " " : "").append(parts[i]);
        }
        return sb.toString();
    }
}
