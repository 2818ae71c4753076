package util;

/**
 * Every method has an empty body, so logged messages are discarded.
 */
public class Logger {
    public static void  info(String info){}
    public static void  debug(String info){}
    public static void  warn(String info){}
}
