/*
 * Holds one reply message laid out, in StructField order, as source id, destination id, message id
 * and length (each a short) followed by a 12-byte payload, for packing by the struct library. The
 * three ids come from CommandCodes arrays converted to shorts. setData(int,int,int) fills the
 * payload with a packet sequence number, a requested packet total and a CRC, then sets msgLen to
 * the payload size. setData(byte[]) instead installs a ready-made payload.
 */
package com.caldarel.provider.javastruct;

import app.protocol.codes.CommandCodes;
import util.codec.ByteUtils;

import struct.StructClass;
import struct.StructField;

@StructClass
public class DeviceUpdateOpenAckBean {
    @StructField(order = 0)
    public short srcId = ByteUtils.bytesToShortBigEndian(CommandCodes.command01);
    @StructField(order = 1)
    public short dstId = ByteUtils.bytesToShortBigEndian(CommandCodes.command03);
    @StructField(order = 2)
    public short msgId = ByteUtils.bytesToShortBigEndian(CommandCodes.command23);     //消息 ID
    @StructField(order = 3)
    public short msgLen = 12;                                                        //消息长度
    @StructField(order = 4)
    public byte[] data = new byte[12];                                             //传输内容

    //设置默认的源地址、目标地址和消息 ID
    public DeviceUpdateOpenAckBean(){
        // Repeats the field initialisers through the byte[] setters, which use the same
        // conversion, so the values match.
        setSrcId(CommandCodes.command01);
        setDstId(CommandCodes.command03);
        setMsgId(CommandCodes.command23);
    }

    /**
     * 获取传输内容
     */
    public int getData(){
        return ByteUtils.bytesToIntAt(data, 0);
    }

    public short getDstId(){
        return dstId;
    }

    public short getMsgId(){
        return msgId;
    }

    public short getMsgLen(){
        return msgLen;
    }

    public short getSrcId(){
        return srcId;
    }

    /**
     * 设置传输内容
     * @param requestPacks  请求的包总数
     * @param seq           应答的包序号
     * @param crc           校验值
     */
    public void setData(int requestPacks, int seq, int crc){
        // A new zeroed array is made on each call, so bytes 0-1 and 6-7 stay zero and any array
        // passed earlier to setData(byte[]) is left untouched.
        data = new byte[12];
        // Layout: seq in bytes 2-3, requestPacks in bytes 4-5 and crc in bytes 8-11, each in the
        // order the ByteUtils converters return.
        byte[] seqBytes = ByteUtils.shortToBytes(seq);
        data[2] = seqBytes[0];
        data[3] = seqBytes[1];

        byte[] requestPacksBytes = ByteUtils.shortToBytes(requestPacks);
        data[4] = requestPacksBytes[0];
        data[5] = requestPacksBytes[1];

        byte[] crcBytes = ByteUtils.intToBytes(crc);
        for (int i = 0; i < 4; i++){
            data[8 + i] = crcBytes[i];
        }

        // Always 12 here, since the array was just made with that size.
        msgLen = ByteUtils.intToShort(data.length);
    }

    public void setData(byte[] data){
        // An empty array leaves msgLen at its old value, and a null one throws
        // NullPointerException. The caller's array is kept, not copied, so later changes to it
        // show in the bean.
        if (data.length > 0){
            msgLen = ByteUtils.intToShort(data.length);
        }
        this.data = data;
    }

    public void setDstId(short dstId){
        this.dstId = dstId;
    }

    public void setDstId(byte[] dstId){
        this.dstId = ByteUtils.bytesToShortBigEndian(dstId);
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

    public void setSrcId(short srcId){
        this.srcId = srcId;
    }

    public void setSrcId(byte[] srcId){
        this.srcId = ByteUtils.bytesToShortBigEndian(srcId);
    }
}
