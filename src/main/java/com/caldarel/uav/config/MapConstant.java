package com.caldarel.uav.config;

/**
 * 地图上打点和规划面板的共享状态。
 */
public class MapConstant {
    /**
     * 正在打点
     */
    public static boolean sIsDotting;
    /**
     * 规划面板已打开
     */
    public static boolean sIsDrawDialog;
}
