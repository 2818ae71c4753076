/*
 * Pairs an integer channel code with a display name in a Serializable bean. toString returns only
 * the name, so views that print the object show the name.
 */
package com.caldarel.uav.ui.map.bean;

import java.io.Serializable;

public class ChannelBean implements Serializable {

    private int channelCode;
    private String channelName;

    public ChannelBean(){

    }

    public ChannelBean(int channelCode, String channelName) {
        this.channelCode = channelCode;
        this.channelName = channelName;
    }

    public int getChannelCode() {
        return channelCode;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelCode(int channelCode) {
        this.channelCode = channelCode;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    @Override
    public String toString() {
        // Returns null when the object was built with the no-argument constructor and no name has
        // been set.
        return channelName;
    }
}
