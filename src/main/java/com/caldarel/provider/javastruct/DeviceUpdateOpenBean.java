/*
 * Holds a message with the same short header as the other beans, but keeps the source and
 * destination ids as raw 2-byte arrays and has a 136-byte payload. The getters decode fields
 * straight from the payload: a firmware location from bytes 0-1 and a packet sequence number from
 * bytes 2-3.
 */
package com.caldarel.provider.javastruct;

import app.protocol.codes.CommandCodes;
import util.codec.ByteUtils;

import struct.StructClass;
import struct.StructField;

@StructClass
public class DeviceUpdateOpenBean {
    @StructField(order = 0)
    public byte[] srcId = new byte[2];
    @StructField(order = 1)
    public byte[] dstId = new byte[2];
    @StructField(order = 2)
    public short msgId = ByteUtils.bytesToShortBigEndian(CommandCodes.command22);           //消息 ID
    @StructField(order = 3)
    public short msgLen = 136;                 //消息长度
    @StructField(order = 4)
    public byte[] data = new byte[136];          //传输内容

    public DeviceUpdateOpenBean(){
        // Only the message id is set here, so srcId and dstId stay all-zero until their setters
        // run.
        setMsgId(CommandCodes.command22);
    }

    /**
     * 获取传输内容
     */
    public int getData(){
        return ByteUtils.bytesToIntAt(data, 0);
    }

    public byte[] getDstId(){
        return dstId;
    }

    /**	获取请求升级文件固件位置 */
    public int getLocation(){
        // Bytes 0 and 1 are copied into their own array and read from index 0 by bytesToUShortAt.
        // A payload shorter than 2 bytes throws ArrayIndexOutOfBoundsException.
        byte[] loacation = new byte[2];
        loacation[0] = data[0];
        loacation[1] = data[1];
        return ByteUtils.bytesToUShortAt(loacation,0);
    }

    public short getMsgId(){
        return msgId;
    }

    public short getMsgLen(){
        return msgLen;
    }

    /**	获取请求的包序号 */
    public int getSeq(){
        // Same pattern as getLocation but on bytes 2-3, so data must hold at least 4 bytes.
        byte[] seq = new byte[2];
        seq[0] = data[2];
        seq[1] = data[3];
        return ByteUtils.bytesToUShortAt(seq,0);
    }

    public byte[] getSrcId(){
        return srcId;
    }

    /**
     * Keeps the caller's array, and an empty one leaves msgLen as it was.
     */
    public void setData(byte[] data){
        if (data.length > 0){
            msgLen = ByteUtils.intToShort(data.length);
        }
        this.data = data;
    }

    public void setDstId(byte[] dstId){
        this.dstId = dstId;
    }

    public void setMsgId(short msgId){
        this.msgId = msgId;
    }

    public void setMsgId(byte[] msgId){
        this.msgId = ByteUtils.bytesToShortBigEndian(msgId);
    }

    public void setMsgLen(short msgLen){
        this.msgLen = msgLen;
    }

    public void setMsgLen(byte[] msgLen){
        this.msgLen = ByteUtils.bytesToShortBigEndian(msgLen);
    }

    public void setSrcId(byte[] srcId){
        this.srcId = srcId;
    }
}
