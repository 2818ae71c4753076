/*
 * Decodes a 30-byte remote-control payload into two-byte unsigned readings, each getter pulling
 * its own fixed pair of bytes. Direction sits at bytes 0-1, channel2 at 2-3 and throttle at 4-5.
 * Channels 4 to 10 follow at successive pairs from 6-7 up to 18-19, and no getter reads bytes
 * 20-29. The header ids come from CommandCodes, and the getters read whatever payload setData or
 * the public data field last supplied.
 */
package com.caldarel.provider.javastruct;

import app.protocol.codes.CommandCodes;
import util.codec.ByteUtils;

import struct.StructClass;
import struct.StructField;

@StructClass
public class DeviceRCBean {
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

    public DeviceRCBean() {
        srcId = ByteUtils.bytesToShort(CommandCodes.localId);
        dstId = ByteUtils.bytesToShort(CommandCodes.deviceId);
        msgId = ByteUtils.bytesToShort(CommandCodes.rcMsgId);
        // msgLen and the payload size both start at 30, so the header matches the zeroed payload
        // before any data arrives.
        msgLen = 30;
        data = new byte[30];
    }

    /**
     * Bytes 18-19 are the highest pair any getter reads, so a payload shorter than 20 bytes makes
     * this getter throw ArrayIndexOutOfBoundsException.
     */
    public int getChannel10() {
        return ByteUtils.bytesToUShort(
                new byte[] {
                    data[18],
                    data[19]
                }
        );
    }

    /**
     * Each channel getter copies its pair into a new two-byte array and decodes it as an unsigned
     * short, giving a non-negative int.
     */
    public int getChannel2() {
        return ByteUtils.bytesToUShort(
                new byte[] {
                    data[2],
                    data[3]
                }
        );
    }

    public int getChannel4() {
        return ByteUtils.bytesToUShort(
                new byte[] {
                    data[6],
                    data[7]
                }
        );
    }

    public int getChannel5() {
        return ByteUtils.bytesToUShort(
                new byte[] {
                    data[8],
                    data[9]
                }
        );
    }

    public int getChannel6() {
        return ByteUtils.bytesToUShort(
                new byte[] {
                    data[10],
                    data[11]
                }
        );
    }

    public int getChannel7() {
        return ByteUtils.bytesToUShort(
                new byte[] {
                    data[12],
                    data[13]
                }
        );
    }

    public int getChannel8() {
        return ByteUtils.bytesToUShort(
                new byte[] {
                    data[14],
                    data[15]
                }
        );
    }

    public int getChannel9() {
        return ByteUtils.bytesToUShort(
                new byte[] {
                    data[16],
                    data[17]
                }
        );
    }

    /**
     * Unlike the pair getters, this decodes from offset 0 with bytesToIntAt instead of reading a
     * single two-byte reading.
     */
    public int getData() {
        return ByteUtils.bytesToIntAt(data, 0);
    }

    /**
     * Direction uses the first pair, bytes 0-1, ahead of channel2.
     */
    public int getDirectionValue() {
        return ByteUtils.bytesToUShort(
                new byte[] {
                    data[0],
                    data[1]
                }
        );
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
     * Throttle uses bytes 4-5, the pair between channel2 and channel4.
     */
    public int getThrottleValue() {
        return ByteUtils.bytesToUShort(
                new byte[] {
                    data[4],
                    data[5]
                }
        );
    }

    /**
     * A new payload replaces the one the getters read. msgLen follows its length unless the array
     * is empty, and a null array throws NullPointerException.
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
