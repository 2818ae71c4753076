/*
 * Serializable requirement record with public mutable fields and no accessors; callers read and
 * write the fields directly.
 */
package com.caldarel.uav.ui.map.bean;

import java.io.Serializable;

public class Requirement implements Serializable {

    public int fieldNum;
    public long id;
    public double survey;
    public String address;
    public String name;
    public String notes;

    @Override
    public String toString() {
        // survey is a double but is printed between quotes, e.g. survey='12.5'.
        return "Requirement{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", notes='" + notes + '\'' +
                ", fieldNum=" + fieldNum +
                ", survey='" + survey + '\'' +
                '}';
    }
}
