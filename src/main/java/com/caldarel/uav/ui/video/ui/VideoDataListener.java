/*
 * Callback contract for receiving raw video data as a byte array.
 */
package com.caldarel.uav.ui.video.ui;

public interface VideoDataListener {

    void onDataReceived(byte[] data);
}
