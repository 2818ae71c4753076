/*
 * Plain static fields that are 0 until assigned; nothing here computes a speed or rate.
 */
package com.caldarel.uav.config;

/**
 * 巡航速度和链路速率统计的时间点。
 */
public class CruiseConfig {
    /**
     * 设备回报的巡航速度
     */
    public static float cruiseSpeed;
    /**
     * 链路速率统计：最近两次整 30 包的时间（elapsedRealtime，毫秒）
     */
    public static long currentTime;
    public static long previousTime;
}
