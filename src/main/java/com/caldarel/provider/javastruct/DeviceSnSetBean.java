/*
 * Builds a serial-number set message whose four-byte payload holds one int. setData(int) encodes
 * the number and rebuilds the payload with msgLen 4, while setData(byte[]) accepts any raw
 * payload. The header ids come from CommandCodes at construction.
 */
package com.caldarel.provider.javastruct;

import app.protocol.codes.CommandCodes;
import util.codec.ByteUtils;

import struct.StructClass;
import struct.StructField;

@StructClass
public class DeviceSnSetBean {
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

    public DeviceSnSetBean() {
        srcId = ByteUtils.bytesToShort(CommandCodes.localId);
        dstId = ByteUtils.bytesToShort(CommandCodes.deviceId);
        msgId = ByteUtils.bytesToShort(CommandCodes.snSetMsgId);
        msgLen = 4;
        data = new byte[4];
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

    public void setData(int SN) {
        // A fresh array replaces any earlier payload, including one of another length set through
        // setData(byte[]), so the result is always four bytes.
        data = new byte[4];
        byte[] bytes = ByteUtils.intToBytes(SN);
        // Copies the first four bytes of the encoding, so intToBytes must return at least four
        // bytes or the loop throws.
        for (int i = 0; i < 4; i++) {
            data[i] = bytes[i];
        }
        this.msgLen = ByteUtils.intToShort(data.length);
    }

    /**
     * An empty array keeps the old msgLen while still replacing the payload, and a null array
     * throws NullPointerException.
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
