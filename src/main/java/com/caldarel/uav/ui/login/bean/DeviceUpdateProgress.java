/*
 * A plain progress and max holder; both start at 0 until their setters run, so a caller computing
 * a fraction must handle a max of 0.
 */
package com.caldarel.uav.ui.login.bean;

/**
 * Progress of a device update or download: the current progress out of max.
 */
public class DeviceUpdateProgress {

    private int progress;
    private int max;

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
