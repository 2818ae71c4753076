/*
 * Builds a switch message with a four-byte payload: byte 0 names the device and byte 2 holds the
 * flag that open and close set. setDevice, open and close each write one byte in place and then
 * set msgLen to the payload length, so they combine in any order. For example, setDevice(3)
 * followed by close() leaves the bytes 3, 0, 1, 0.
 */
package com.caldarel.provider.javastruct;

import app.protocol.codes.CommandCodes;
import util.codec.ByteUtils;

import struct.StructClass;
import struct.StructField;

@StructClass
public class DeviceSwitchBean {
    @StructField(order = 0)
    public short srcId;
    @StructField(order = 1)
    public short dstId;
    @StructField(order = 2)
    public short msgId;
    @StructField(order = 3)
    public short msgLen;
    @StructField(order = 4)
    public byte[] data;

    public DeviceSwitchBean() {
        srcId = ByteUtils.bytesToShort(CommandCodes.localId);
        dstId = ByteUtils.bytesToShort(CommandCodes.deviceId);
        msgId = ByteUtils.bytesToShort(CommandCodes.switchMsgId);
        msgLen = 8;
        data = new byte[4];
    }

    /**
     * Writes 1 into the flag byte, and open writes 0 into the same byte. Both index data[2]
     * directly, so a payload shorter than three bytes set through setData makes them throw.
     */
    public void close() {
        data[2] = 1;
        this.msgLen = ByteUtils.intToShort(data.length);
    }

    public int getData() {
        return ByteUtils.bytesToIntAt(data, 0);
    }

    public short getDstId() {
        return dstId;
    }

    public short getMsgId() {
        return msgId;
    }

    public short getMsgLen() {
        return msgLen;
    }

    public short getSrcId() {
        return srcId;
    }

    public void open() {
        data[2] = 0;
        this.msgLen = ByteUtils.intToShort(data.length);
    }

    /**
     * An empty array replaces the payload without changing msgLen, and a null array throws
     * NullPointerException.
     */
    public void setData(byte[] data) {
        if (data.length > 0) {
            this.msgLen = ByteUtils.intToShort(data.length);
        }
        this.data = data;
    }

    /**
     * For example, setDevice(7) stores 0 in byte 0, the same as setDevice(0).
     */
    public void setDevice(int device) {
        byte b;

        // Device types 1 to 5 are sent as they are; anything else becomes 0
        switch (device) {
            case 1:
                b = 1;
                break;
            case 2:
                b = 2;
                break;
            case 3:
                b = 3;
                break;
            case 4:
                b = 4;
                break;
            case 5:
                b = 5;
                break;
            default:
                b = 0;
        }
        // Only byte 0 changes, so a flag set earlier by open or close is kept.
        data[0] = b;
        this.msgLen = ByteUtils.intToShort(data.length);
    }

    public void setDstId(short dstId) {
        this.dstId = dstId;
    }

    public void setDstId(byte[] dstId) {
        this.dstId = ByteUtils.bytesToShort(dstId);
    }

    public void setMsgId(short msgId) {
        this.msgId = msgId;
    }

    public void setMsgId(byte[] msgId) {
        this.msgId = ByteUtils.bytesToShort(msgId);
    }

    public void setMsgLen(short msgLen) {
        this.msgLen = msgLen;
    }

    public void setMsgLen(byte[] msgLen) {
        this.msgLen = ByteUtils.bytesToShort(msgLen);
    }

    public void setSrcId(short srcId) {
        this.srcId = srcId;
    }

    public void setSrcId(byte[] srcId) {
        this.srcId = ByteUtils.bytesToShort(srcId);
    }
}
