/*
 * Two independent static flags, both false by default.
 */
package com.caldarel.uav.config;

/**
 * 地图触摸模式：屏幕定位（点哪里移到哪里）和画点。
 */
public class MapTouchMode {
    public static boolean screenLocationMode;
    public static boolean drawPointMode;
}
