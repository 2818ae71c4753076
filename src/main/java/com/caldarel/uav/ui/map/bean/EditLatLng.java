/*
 * Marks a map coordinate being edited with two flags, selected and shown, both false until set.
 * latLng stays null until setLatLng is called.
 */
package com.caldarel.uav.ui.map.bean;

import com.amap.api.maps.model.LatLng;

import java.io.Serializable;

/**
 * 编辑的经纬度数据.
 */
public class EditLatLng implements Serializable {

    private boolean isCheck = false;//是否选中
    private boolean isShow = false;//是否显示
    private LatLng latLng;

    public LatLng getLatLng() {
        return latLng;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public void setShow(boolean show) {
        isShow = show;
    }
}
