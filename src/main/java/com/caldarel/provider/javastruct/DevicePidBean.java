package com.caldarel.provider.javastruct;

import app.protocol.codes.CommandCodes;
import util.codec.ByteUtils;

import java.util.Arrays;

import struct.StructClass;
import struct.StructField;

@StructClass
public class DevicePidBean {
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

    public DevicePidBean() {
        srcId = ByteUtils.bytesToShort(CommandCodes.localId);
        dstId = ByteUtils.bytesToShort(CommandCodes.deviceId);
        msgId = ByteUtils.bytesToShort(CommandCodes.pidMsgId);
        msgLen = 8;
        data = new byte[8];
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

    /**
     * Each of the three value setters writes its value into an eight-byte copy of the data, so the
     * others stay: setPValue, setIValue then setDValue sends all three.
     */
    public void setDValue(int value) {
        // copyOf pads a shorter payload with zeros or trims a longer one to eight bytes, so the
        // index writes below stay in range and msgLen ends at 8. For example, a two-byte payload
        // from setData grows to eight bytes with the D gain in its last two.
        data = Arrays.copyOf(data, 8);
        // Only bytes 0 and 1 of the encoded value are copied into the slot.
        byte[] bytes = ByteUtils.shortToBytes(value);
        data[6] = bytes[0];
        data[7] = bytes[1];
        this.msgLen = ByteUtils.intToShort(data.length);
    }

    /**
     * A non-empty array replaces the payload and sets msgLen to its length. An empty one replaces
     * it but keeps the old msgLen, and a null one throws NullPointerException.
     */
    public void setData(byte[] data) {
        if (data.length > 0) {
            this.msgLen = ByteUtils.intToShort(data.length);
        }
        this.data = data;
    }

    public void setDstId(short dstId) {
        this.dstId = dstId;
    }

    public void setDstId(byte[] dstId) {
        this.dstId = ByteUtils.bytesToShort(dstId);
    }

    public void setIValue(int value) {
        data = Arrays.copyOf(data, 8);
        byte[] bytes = ByteUtils.shortToBytes(value);
        data[4] = bytes[0];
        data[5] = bytes[1];
        this.msgLen = ByteUtils.intToShort(data.length);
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

    public void setPValue(int value) {
        // Same steps again, writing the P gain into bytes 2-3.
        data = Arrays.copyOf(data, 8);
        byte[] bytes = ByteUtils.shortToBytes(value);
        data[2] = bytes[0];
        data[3] = bytes[1];
        this.msgLen = ByteUtils.intToShort(data.length);
    }

    public void setSrcId(short srcId) {
        this.srcId = srcId;
    }

    public void setSrcId(byte[] srcId) {
        this.srcId = ByteUtils.bytesToShort(srcId);
    }
}
