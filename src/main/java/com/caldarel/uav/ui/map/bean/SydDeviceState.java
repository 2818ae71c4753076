/*
 * Names device condition codes, from normal through overheating, voltage faults and short to a
 * start config error, and maps an int code to its constant.
 */
package com.caldarel.uav.ui.map.bean;

public enum SydDeviceState {
    NORMAL(0x00),
    HOT(0x01),
    OVERVOLTAGE(0x02),
    UNDERVOLTAGE(0x03),
    SHORT(0x04),
    STOP(0x05),
    SEPEX_ERROR(0x06),
    MOSFET_ERROR(0x07),
    START_CONFIG_ERROR(0x08),
    OTHER_ERROR(-0x01),;

    private int value = 0;

    private SydDeviceState(int value) {
        this.value = value;
    }

    /**
     * Returns the constant for 0x00 through 0x08; -0x01 and any other code, e.g. 0x09 or 255, give
     * OTHER_ERROR, so the method does not return null.
     */
    public static SydDeviceState valueOf(int value) {    //    手写的从int到enum的转换函数
        switch (value) {
            case -0x01:
                return OTHER_ERROR;
            case 0x00:
                return NORMAL;
            case 0x01:
                return HOT;
            case 0x02:
                return OVERVOLTAGE;
            case 0x03:
                return UNDERVOLTAGE;
            case 0x04:
                return SHORT;
            case 0x05:
                return STOP;
            case 0x06:
                return SEPEX_ERROR;
            case 0x07:
                return MOSFET_ERROR;
            case 0x08:
                return START_CONFIG_ERROR;
            default:
                return OTHER_ERROR;
        }
    }
}
