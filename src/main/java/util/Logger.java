package util;

import android.util.Log;

/**
 * The String methods have empty bodies, so those messages are discarded. The varargs methods take
 * the tag first and write the other parts, joined by spaces, to android.util.Log.
 */
public class Logger {
    public static void  info(String info){}
    public static void  debug(String info){}
    public static void  warn(String info){}

    public static void d(Object... parts) { Log.d(tag(parts), text(parts, 1)); }
    public static void i(Object... parts) { Log.i(tag(parts), text(parts, 1)); }
    public static void w(Object... parts) { Log.w(tag(parts), text(parts, 1)); }
    public static void e(Object... parts) { Log.e(tag(parts), text(parts, 1)); }
    public static void log(Object... parts) { d(parts); }
    public static void debug(String tag, Object... parts) { Log.d(tag, text(parts, 0)); }
    public static void warn(String tag, Object... parts) { Log.w(tag, text(parts, 0)); }
    public static void error(String tag, Object... parts) { Log.e(tag, text(parts, 0)); }

    private static String tag(Object[] parts) {
        return parts.length > 0 ? String.valueOf(parts[0]) : "Logger";
    }

    private static String text(Object[] parts, int from) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < parts.length; i++) {
            sb.append(i > from ? " " : "").append(parts[i]);
        }
        return sb.toString();
    }
}
