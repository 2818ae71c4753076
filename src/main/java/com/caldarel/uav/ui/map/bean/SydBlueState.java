/*
 * Names the kinds of status codes in one numeric set and turns an int code into its constant.
 */
package com.caldarel.uav.ui.map.bean;

public enum SydBlueState {
    OTHER(0x00),
    FlAW(0x01),
    PRESSURE(0x02),
    SPEED(0x03),
    CURRENT(0x04),
    VOLTAGE(0x05),
    STATE(0x06),
    TEMPERATURE(0x07),
    LIQUID(0x08),
    RADAR(0x09),
    OILDIRECTION(0x91),
    ;

    private int value = 0;

    private SydBlueState(int value) {
        this.value = value;
    }

    /**
     * Overloads the generated valueOf(String). 0x00 and every unlisted code, e.g. 0x0A, reach
     * default and return OTHER. The 0x91 case matches only 145, so a code read from a signed byte
     * must be masked with 0xFF first; unmasked it widens to -111 and yields OTHER.
     */
    public static SydBlueState valueOf(int value) {    //    手写的从int到enum的转换函数
        switch (value) {
            case 0x01:
                return FlAW;
            case 0x02:
                return PRESSURE;
            case 0x03:
                return SPEED;
            case 0x04:
                return CURRENT;
            case 0x05:
                return VOLTAGE;
            case 0x06:
                return STATE;
            case 0x07:
                return TEMPERATURE;
            case 0x08:
                return LIQUID;
            case 0x09:
                return RADAR;
            case 0x91:
                return OILDIRECTION;
            default:
                return OTHER;
        }
    }
}
