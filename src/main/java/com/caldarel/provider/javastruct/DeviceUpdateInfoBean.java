/*
 * Holds an update-info message with a 136-byte payload. Its ids are raw two-byte arrays that
 * callers supply, instead of shorts decoded from CommandCodes. getSeq reads the sequence number
 * from bytes 2-3, the slot the acknowledgement bean writes back.
 */
package com.caldarel.provider.javastruct;

import app.protocol.codes.CommandCodes;
import util.codec.ByteUtils;

import struct.StructClass;
import struct.StructField;

@StructClass
public class DeviceUpdateInfoBean {
    @StructField(order = 0)
    public byte[] srcId;
    @StructField(order = 1)
    public byte[] dstId;
    @StructField(order = 2)
    public short msgId;
    @StructField(order = 3)
    public short msgLen;
    @StructField(order = 4)
    public byte[] data;

    public DeviceUpdateInfoBean() {
        srcId = new byte[2];
        dstId = new byte[2];
        msgId = ByteUtils.bytesToShort(CommandCodes.updateInfoMsgId);
        msgLen = 136;
        data = new byte[136];
    }

    public int getData() {
        return ByteUtils.bytesToIntAt(data, 0);
    }

    public byte[] getDstId() {
        return dstId;
    }

    public short getMsgId() {
        return msgId;
    }

    public short getMsgLen() {
        return msgLen;
    }

    /**
     * Copies bytes 2-3 into their own array and decodes it at offset 0 as an unsigned short. A
     * payload shorter than four bytes throws.
     */
    public int getSeq() {
        return ByteUtils.bytesToUShortAt(
                new byte[] {
                    data[2],
                    data[3]
                }, 0);
    }

    public byte[] getSrcId() {
        return srcId;
    }

    /**
     * msgLen follows a non-empty payload's length and stays put for an empty one.
     */
    public void setData(byte[] data) {
        if (data.length > 0) {
            this.msgLen = ByteUtils.intToShort(data.length);
        }
        this.data = data;
    }

    /**
     * The array is stored by reference, so later changes the caller makes to it show up in this
     * message.
     */
    public void setDstId(byte[] dstId) {
        this.dstId = dstId;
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

    public void setSrcId(byte[] srcId) {
        this.srcId = srcId;
    }
}
