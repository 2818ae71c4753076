/*
 * Holds a reply that carries a slice of firmware: the short header of source, destination, message
 * id and length, then a payload that starts empty. setData(int,int,int,byte[]) builds a 12-byte
 * prefix holding the write address, write length and packet sequence number. It appends the
 * firmware bytes after that prefix and sets msgLen to the total size. getData reads an int from
 * the start of whatever payload is present.
 */
package com.caldarel.provider.javastruct;

import app.protocol.codes.CommandCodes;
import util.codec.ByteUtils;

import struct.StructClass;
import struct.StructField;

@StructClass
public class DeviceUpdateReadAckBean {
    @StructField(order = 0)
    public short srcId = ByteUtils.bytesToShortBigEndian(CommandCodes.command01);
    @StructField(order = 1)
    public short dstId = ByteUtils.bytesToShortBigEndian(CommandCodes.command03);
    @StructField(order = 2)
    public short msgId = ByteUtils.bytesToShortBigEndian(CommandCodes.command25);       //消息 ID
    @StructField(order = 3)
    public short msgLen = 0;   //消息长度
    @StructField(order = 4)
    public byte[] data = new byte[0];//传输内容

    public DeviceUpdateReadAckBean(){
        setSrcId(CommandCodes.command01);
        setDstId(CommandCodes.command03);
        setMsgId(CommandCodes.command25);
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
     * 设置byte[]
     * @param requestWriteAdr 写入的固件位置
     * @param requestWriteLen 要写入的长度
     * @param seq             请求的包序号 当前包序号
     * @param data            新固件数据
     */
    public void setData(int requestWriteAdr, int requestWriteLen, int seq, byte[] data){
        // The size is the 12-byte prefix plus the firmware bytes, and a null data throws
        // NullPointerException here. Bytes 0-3 and 10-11 are left zero.
        this.data = new byte[12 + data.length];
        // Layout: address in bytes 4-5, length in bytes 6-7, sequence in bytes 8-9 and firmware
        // from byte 12 on.
        byte[] requestWriteAdrBytes = ByteUtils.shortToBytes(requestWriteAdr);
        this.data[4] = requestWriteAdrBytes[0];
        this.data[5] = requestWriteAdrBytes[1];

        byte[] requestWriteLenBytes = ByteUtils.shortToBytes(requestWriteLen);
        this.data[6] = requestWriteLenBytes[0];
        this.data[7] = requestWriteLenBytes[1];

        byte[] seqBytes = ByteUtils.shortToBytes(seq);
        this.data[8] = seqBytes[0];
        this.data[9] = seqBytes[1];

        // The parameter hides the field, so this.data is the new payload and data is the firmware.
        // For example, 128 firmware bytes land in positions 12 to 139.
        for (int i = 0; i < data.length; i++){
            this.data[12 + i] = data[i];
        }

        // With 128 firmware bytes the payload is 140 bytes, so msgLen becomes 140.
        msgLen = ByteUtils.intToShort(this.data.length);
    }

    /**
     * Replaces the whole payload, prefix included. An empty array keeps the old msgLen.
     */
    public void setData(byte[] data){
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
