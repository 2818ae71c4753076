/*
 * Holds a request message whose 16-byte payload describes a firmware read. The getters decode a
 * packet sequence number from bytes 2-3, a requested length from bytes 4-5 and an offset from
 * bytes 8-11. The source and destination ids are raw 2-byte arrays that stay zero until set. The
 * payload is usually installed whole with setData, which also sets msgLen to its length.
 */
package com.caldarel.provider.javastruct;

import app.protocol.codes.CommandCodes;
import util.codec.ByteUtils;

import struct.StructClass;
import struct.StructField;

@StructClass
public class DeviceUpdateReadBean {
    @StructField(order = 0)
    public byte[] srcId = new byte[2];
    @StructField(order = 1)
    public byte[] dstId = new byte[2];
    @StructField(order = 2)
    public short msgId = ByteUtils.bytesToShortBigEndian(CommandCodes.command24);          //消息 ID
    @StructField(order = 3)
    public short msgLen = 16;  //消息长度
    @StructField(order = 4)
    public byte[] data = new byte[16];      //传输内容

    public DeviceUpdateReadBean(){
        setMsgId(CommandCodes.command24);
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

    public short getMsgId(){
        return msgId;
    }

    public short getMsgLen(){
        return msgLen;
    }

    /**
     * 获取写入的固件位置
     */
    public int getOffset(){
        // Copies bytes 8-11 and reads them with ByteUtils.bytesToInt. A payload under 12 bytes
        // throws ArrayIndexOutOfBoundsException in this loop.
        byte[] offset = new byte[4];
        for (int i = 0; i < 4; i++){
            offset[i] = data[8 + i];
        }
        return ByteUtils.bytesToInt(offset);
    }

    /**	获取要写入的长度 */
    public int getRequestReadLength(){
        // Reads bytes 4-5 with bytesToUShort, not the At variant that getSeq uses.
        byte[] requestReadLength = new byte[2];
        requestReadLength[0] = data[4];
        requestReadLength[1] = data[5];
        return ByteUtils.bytesToUShort(requestReadLength);
    }

    /**	获取当前包序号 */
    public int getSeq(){
        // Bytes 2-3 are copied into their own array, so only that pair is decoded.
        byte[] seq = new byte[2];
        seq[0] = data[2];
        seq[1] = data[3];
        return ByteUtils.bytesToUShortAt(seq,0);
    }

    public byte[] getSrcId(){
        return srcId;
    }

    /**
     * Keeps the caller's array, and an empty one keeps the old msgLen. A payload shorter than 12
     * bytes makes getOffset fail, and one shorter than 6 bytes also breaks the other getters.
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
