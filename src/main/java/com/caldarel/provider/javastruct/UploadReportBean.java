/*
 * Lays out an upload-report message for the struct serializer, whose StructField order puts srcId,
 * dstId, msgId, msgLen and data in that sequence. msgId defaults to command07 run through the
 * static getShort, and msgLen defaults to 4 to match the 4-byte data buffer. setData replaces both
 * the buffer and msgLen. getStatus and getData read values back out of data.
 */
package com.caldarel.provider.javastruct;

import app.protocol.codes.CommandCodes;
import util.codec.ByteUtils;
import util.codec.ShortUtils;

import struct.StructClass;
import struct.StructField;

@StructClass
public class UploadReportBean {

    @StructField(order = 0)
    public byte[] srcId = new byte[2];

    public byte[] getSrcId() {
        return srcId;
    }

    public void setSrcId(byte[] srcId) {
        this.srcId = srcId;
    }

    @StructField(order = 1)
    public byte[] dstId = new byte[2];

    public byte[] getDstId() {
        return dstId;
    }

    public void setDstId(byte[] dstId) {
        this.dstId = dstId;
    }
    @StructField(order = 2)
    public short msgId = getShort(CommandCodes.command07);

    public short getMsgId() {
        return msgId;
    }

    public void setMsgId(short msgId) {
        this.msgId = msgId;
    }

    @StructField(order = 3)
    public short msgLen = 4;

    public short getMsgLen() {
        return msgLen;
    }

    public void setMsgLen(short msgLen) {
        this.msgLen = msgLen;
    }

    /* 数据域 */
    @StructField(order = 4)
    public byte[] data = new byte[4];

    public void setData(byte[] data) {
        // An empty array leaves msgLen at its old value. A 6-byte array sets msgLen to
        // getShort(6), so the length is stored in the same byte-swapped form as msgId.
        if(data.length > 0){
            this.msgLen = getShort(data.length);
        }
        this.data = data;
    }

    /**
     * Unlike getShort(int), this overload reads two big-endian bytes with no swap, so both msgId
     * and msgLen are taken exactly as the bytes stand.
     */
    public void setMsgId(byte[] data){
        this.msgId = getShort(data);
    }
    public void setMsgLen(byte[] data){this.msgLen = getShort(data);}

    private int bytesToInt(byte[] bs , int offset) {
        int s0 = bs[offset] & 0xff;          // 最低位
        int s1 = bs[offset + 1] & 0xff;
        int s2 = bs[offset + 2] & 0xff;
        int s3 = bs[offset + 3] & 0xff;   // 最高位

        // For bytes {0x01,0x00,0x00,0x00} the result is 1, and for {0x00,0x01,0x00,0x00} it is
        // 256.
        s1 <<= 8;
        s2 <<= 16;
        s3 <<= 24;

        return s0 | s1 | s2 | s3;
    }

    /**
     * Needs data to hold at least two bytes. Only a copy of the first two bytes is passed to
     * bytesToUShortAt.
     */
    public int getStatus(){
        byte[] bs = new byte[2];
        bs[0] = data[0];
        bs[1] = data[1];
        return ByteUtils.bytesToUShortAt(bs , 0);
    }

    // 数据域前4字节按小端序转为int
    public int getData() {
        // Needs at least four bytes in data, so a shorter array given to setData makes this throw
        // ArrayIndexOutOfBoundsException.
        return bytesToInt(data , 0);
    }

    public static short getShort(int value){
        // The int is parsed through its decimal text, so a value outside -32768..32767 throws
        // NumberFormatException before swapShortBytes is reached.
        Short shortValue = new Short(String.valueOf(value));
        return ShortUtils.swapShortBytes(shortValue);
    }

    public short getShort(byte[] data){
        // data[0] is the high byte: {0x01,0x02} gives 0x0102, which is 258. The mask on data[1]
        // stops a negative low byte from sign-extending over the high byte.
        short value = (short)((data[0] << 8) | (data[1] & 0xff));
        return value;
    }

    public UploadReportBean(){
        msgId = getShort(CommandCodes.command07);
    }

    public int CODE_SUCCESS = 0;
    public int CODE_TIMEOUT = 1;
    public int CODE_FLASH_ERROR = 2;
}
