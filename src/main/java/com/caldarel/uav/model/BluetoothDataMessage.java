/*
 * A plain holder whose three fields are filled only by setters; setData stores the caller's array
 * itself, so later writes to that array show through.
 */
package com.caldarel.uav.model;

/**
 * 旧版本协议解析出的一帧：收到的数据、是否有效和序号
 */
public class BluetoothDataMessage {
    private byte[] data;
    private boolean valid;
    private int count;

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
