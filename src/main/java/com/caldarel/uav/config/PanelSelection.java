/*
 * Six independent static flags, all false at start; nothing here keeps them mutually exclusive.
 */
package com.caldarel.uav.config;

/**
 * 状态栏上各面板按钮的选中状态。
 */
public class PanelSelection {
    public static boolean settingSelected;
    public static boolean statusSelected;
    public static boolean videoSelected;
    public static boolean journalSelected;
    public static boolean planSelected;
    public static boolean connectionSelected;
}
