/*
 * A mutable point whose public double fields are read and written directly, with no accessors.
 */
package com.caldarel.uav.ui.map.bean;

import java.io.Serializable;

/**
 * One map point with public latitude and longitude fields, used for field borders, barriers and
 * entrances. Serializable so that SydFieldResponse.FieldSurveysBean can serialize its points.
 */
public class Position implements Serializable {

    /**
     * These fields make up the serialized form, so renaming them breaks reading points serialized
     * earlier.
     */
    public double latitude;
    public double longitude;

    @Override
    public String toString() {
        return "Position{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }
}
