/*
 * Builds a task-set message with an eight-byte payload: a command code in byte 0 and an int value
 * in bytes 4 to 7, while bytes 1 to 3 are never written here. setData(command, value) patches the
 * current payload in place instead of building a new one. Any byte outside those slots that was
 * set earlier through setData(byte[]) therefore survives, and msgLen then follows the payload
 * length.
 */
package com.caldarel.provider.javastruct;

import app.protocol.codes.CommandCodes;
import util.codec.ByteUtils;

import struct.StructClass;
import struct.StructField;

@StructClass
public class DeviceTaskSetBean {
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

    public DeviceTaskSetBean() {
        srcId = ByteUtils.bytesToShort(CommandCodes.localId);
        dstId = ByteUtils.bytesToShort(CommandCodes.deviceId);
        msgId = ByteUtils.bytesToShort(CommandCodes.taskSetMsgId);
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
     * For example, setData(2, 500) stores 2 in byte 0 and the encoding of 500 in bytes 4-7, while
     * setData(9, 500) writes only the value and keeps byte 0 from before. The payload must hold at
     * least eight bytes, or the value loop throws.
     */
    public void setData(int command, int value) {
        // Commands 0 to 3 go into the first byte; others leave it untouched
        switch (command) {
            case 0:
                data[0] = 0;
                break;
            case 1:
                data[0] = 1;
                break;
            case 2:
                data[0] = 2;
                break;
            case 3:
                data[0] = 3;
                break;
        }
        // Copies the first four bytes of the encoding, starting at offset 4 so bytes 0 to 3 stay
        // as they were.
        byte[] bytes = ByteUtils.intToBytes(value);
        for (int i = 0; i < 4; i++) {
            data[i + 4] = bytes[i];
        }
        this.msgLen = ByteUtils.intToShort(data.length);
    }

    /**
     * An empty array leaves msgLen unchanged but still becomes the payload, and a null array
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
