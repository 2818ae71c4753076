/*
 * Holds a mission-status message as five fields laid out in StructField order: source id,
 * destination id, message id, payload length and payload. The constructor fills the three ids from
 * CommandCodes and starts with a two-byte zero payload. setMissionStatus then writes the status
 * code, and every payload setter brings msgLen back in line with the payload length, so the header
 * and body agree.
 */
package com.caldarel.provider.javastruct;

import app.protocol.codes.CommandCodes;
import util.codec.ByteUtils;

import struct.StructClass;
import struct.StructField;

@StructClass
public class DeviceMissionStatusSetBean {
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

    public DeviceMissionStatusSetBean() {
        srcId = ByteUtils.bytesToShort(CommandCodes.localId);
        dstId = ByteUtils.bytesToShort(CommandCodes.deviceId);
        msgId = ByteUtils.bytesToShort(CommandCodes.missionStatusSetMsgId);
        msgLen = 2;
        data = new byte[2];
    }

    /**
     * Decodes the payload from offset 0 as an unsigned short, so it returns the code that
     * setMissionStatus wrote as a non-negative int.
     */
    public int getData() {
        return ByteUtils.bytesToUShortAt(data, 0);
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
     * An empty array still replaces the payload but leaves msgLen at its old value. A null array
     * throws NullPointerException at the length check.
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

    public void setMissionStatus(boolean getMissionStatus) {
        // 1 = status on, 2 = status off
        if (getMissionStatus) {
            this.data = ByteUtils.shortToBytes(1);
        } else {
            this.data = ByteUtils.shortToBytes(2);
        }
        // msgLen follows the encoded status, so it matches however many bytes shortToBytes
        // returned.
        if (this.data.length > 0) {
            this.msgLen = ByteUtils.intToShort(this.data.length);
        }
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
