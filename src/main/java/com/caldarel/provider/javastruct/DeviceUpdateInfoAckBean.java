/*
 * Builds the acknowledgement for an update-info message, addressed to CommandCodes.updateTargetId
 * instead of the device id the other beans use. setData(seq, md5) rebuilds the 40-byte payload
 * from scratch. It puts the sequence number at bytes 2-3, the digest length at bytes 4-7 and
 * sixteen digest bytes at bytes 8-23, leaving every other byte zero. The sequence slot is the same
 * one DeviceUpdateInfoBean.getSeq reads.
 */
package com.caldarel.provider.javastruct;

import app.protocol.codes.CommandCodes;
import util.codec.ByteUtils;

import struct.StructClass;
import struct.StructField;

@StructClass
public class DeviceUpdateInfoAckBean {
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

    public DeviceUpdateInfoAckBean() {
        srcId = ByteUtils.bytesToShort(CommandCodes.localId);
        dstId = ByteUtils.bytesToShort(CommandCodes.updateTargetId);
        msgId = ByteUtils.bytesToShort(CommandCodes.updateInfoAckMsgId);
        msgLen = 40;
        data = new byte[40];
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

    public void setData(int seq, byte[] md5) {
        // A new zeroed array on each call means nothing from a previous acknowledgement remains in
        // the bytes this method skips.
        this.data = new byte[40];
        byte[] shortBytes = ByteUtils.shortToBytes(seq);
        data[2] = shortBytes[0];
        data[3] = shortBytes[1];
        // An empty md5 leaves bytes 4-23 zero. A non-empty one must hold at least sixteen bytes,
        // because the copy reads exactly sixteen and throws ArrayIndexOutOfBoundsException on
        // fewer. A null md5 throws NullPointerException here.
        if (md5.length > 0) {
            byte[] intBytes = ByteUtils.intToBytes(md5.length);
            for (int i = 0; i < 4; i++) {
                data[i + 4] = intBytes[i];
            }
            for (int i = 0; i < 16; i++) {
                data[i + 8] = md5[i];
            }
        }
        // msgLen ends at 40 whatever the digest length.
        this.msgLen = ByteUtils.intToShort(data.length);
    }

    /**
     * A non-empty array replaces the payload and sets msgLen to its length. An empty one replaces
     * it but keeps msgLen, and a null one throws NullPointerException.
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
