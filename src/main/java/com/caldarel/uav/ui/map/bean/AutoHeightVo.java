/*
 * Holds auto-height follow settings: an enable flag, a height and a sensitivity, which default to
 * 1, 20.0 and 1. All three fields are boxed types, so setters accept null and getters can then
 * return it.
 */
package com.caldarel.uav.ui.map.bean;

public class AutoHeightVo {
    private Integer enable = 1; // 是否开启
    private Double height = 20.0; // 跟随高度,默认20
    private Integer sensitivity = 1; // 跟随灵敏度，默认1

    public AutoHeightVo() {
    }

    public Integer getEnable() {
        return enable;
    }

    public Double getHeight() {
        return height;
    }

    public Integer getSensitivity() {
        return sensitivity;
    }

    public void setEnable(Integer enable) {
        this.enable = enable;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public void setSensitivity(Integer sensitivity) {
        this.sensitivity = sensitivity;
    }
}
