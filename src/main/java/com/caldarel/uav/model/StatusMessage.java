/*
 * Carries one aircraft status across process boundaries as a Parcelable. writeToParcel flattens
 * the five fields in a fixed order, and CREATOR rebuilds them through the constructor in that same
 * order.
 */
package com.caldarel.uav.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 跨进程发给监听者的飞机状态：状态、高度、飞行模式、说明文字，以及服务是否已连接。
 */
public class StatusMessage implements Parcelable {
    private int status;
    private int altitude;
    private int mode;
    private String text;
    private boolean connected;

    public StatusMessage(int status, int altitude, int mode, String text, boolean connected) {
        this.status = status;
        this.altitude = altitude;
        this.mode = mode;
        this.text = text;
        this.connected = connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the reads in createFromParcel; swapping two ints would
        // silently exchange values rather than fail.
        dest.writeInt(status);
        dest.writeInt(altitude);
        dest.writeInt(mode);
        dest.writeString(text);
        // The boolean travels as an int, 1 for true and 0 for false, and is read back as true for
        // any nonzero value.
        dest.writeInt(connected ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<StatusMessage> CREATOR = new Creator<StatusMessage>() {
        @Override
        public StatusMessage createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads follow the write order: status,
            // altitude, mode, text, connected.
            return new StatusMessage(in.readInt(), in.readInt(), in.readInt(), in.readString(), in.readInt() != 0);
        }

        @Override
        public StatusMessage[] newArray(int size) {
            return new StatusMessage[size];
        }
    };

    @Override
    public String toString() {
        return "StatusMessage{status=" + status + ", altitude=" + altitude + ", mode=" + mode + ", text='" + text
                + "', connected=" + connected + '}';
    }
}
