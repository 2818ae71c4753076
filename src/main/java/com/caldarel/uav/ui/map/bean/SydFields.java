/*
 * Holds a requirement id, a timestamp and a version as public long fields.
 */
package com.caldarel.uav.ui.map.bean;

public class SydFields {

    public long requirementId;
    public long timestamp;
    public long version;

}
