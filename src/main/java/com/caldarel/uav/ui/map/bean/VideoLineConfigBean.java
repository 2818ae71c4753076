/*
 * Serializable holder for six float arrays, each describing a line, with getters, setters and a
 * toString that prints every array. The setters store the array reference they are given and the
 * getters return that same reference, so a change to the array through either side shows in the
 * bean. Unset fields stay null.
 */
package com.caldarel.uav.ui.map.bean;

import java.io.Serializable;
import java.util.Arrays;

public class VideoLineConfigBean implements Serializable {
    /**
     * 左平行线
     */
    float[] line_l;
    /**
     * 右平行线
     */
    float[] line_r;
    /**
     * 上方辅助线
     */
    float[] line_t;
    /**
     * line_1 to line_3 carry no label here; apart from their accessors, only toString reads them.
     */
    float[] line_1;
    float[] line_2;

    float[] line_3;

    public float[] getLine_1() {
        return line_1;
    }

    public float[] getLine_2() {
        return line_2;
    }

    public float[] getLine_3() {
        return line_3;
    }

    public float[] getLine_l() {
        return line_l;
    }

    public float[] getLine_r() {
        return line_r;
    }

    public float[] getLine_t() {
        return line_t;
    }

    public void setLine_1(float[] line_1) {
        this.line_1 = line_1;
    }

    public void setLine_2(float[] line_2) {
        this.line_2 = line_2;
    }

    public void setLine_3(float[] line_3) {
        this.line_3 = line_3;
    }

    public void setLine_l(float[] line_l) {
        this.line_l = line_l;
    }

    public void setLine_r(float[] line_r) {
        this.line_r = line_r;
    }

    public void setLine_t(float[] line_t) {
        this.line_t = line_t;
    }

    @Override
    public String toString() {
        // The printed label is CarLineConfigBean; Arrays.toString renders each array as its
        // elements in brackets, or as null when the field is unset.
        return "CarLineConfigBean{" +
                "line_l=" + Arrays.toString(line_l) +
                ", line_r=" + Arrays.toString(line_r) +
                ", line_t=" + Arrays.toString(line_t) +
                ", line_1=" + Arrays.toString(line_1) +
                ", line_2=" + Arrays.toString(line_2) +
                ", line_3=" + Arrays.toString(line_3) +
                '}';
    }
}
