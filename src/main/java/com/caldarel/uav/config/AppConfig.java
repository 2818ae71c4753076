/*
 * Process-wide mutable statics that stay null, 0 or false until something assigns them.
 */
package com.caldarel.uav.config;

/**
 * 登录后的会话信息和应用开关。
 */
public class AppConfig {
    /**
     * 登录返回的 token，请求云端时放在 "token" 请求头里
     */
    public static String token;
    public static int userId;
    public static String imei;
    /**
     * 登录返回的 rToken；未登录为空，为空时设置里不显示设备页
     */
    public static String devicePath;
    /**
     * 登录名在 R.array.user_name 里：规划面板显示打点按钮，否则显示任务按钮
     */
    public static boolean isNamedUser;
    public static boolean isDebug;
}
