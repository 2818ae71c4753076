/*
 * Panel type numbers are the constants 0 to 4. settingMode is the only mutable field and is false
 * by default.
 */
package com.caldarel.uav.config;

/**
 * 地图上的面板：各面板的类型号，以及设置页是否打开。
 */
public class MapPanelConfig {
    public static final int PANEL_LOG = 0;
    public static final int PANEL_VIDEO = 1;
    public static final int PANEL_DRAW = 2;
    public static final int PANEL_TASK = 3;
    public static final int PANEL_CONNECTION = 4;
    public static boolean settingMode;
}
