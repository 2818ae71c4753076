/*
 * Holds a voltage report: the short header of source, destination, message id and length, then a
 * 10-byte payload. setVoltageData writes into the current payload array in place: a two-byte state
 * at bytes 0-1, the battery voltage int at 2-5 and the real voltage int at 6-9. getVoltageState
 * and getRealValue read those same positions back, so values written by setVoltageData can be read
 * again from the same bean.
 */
package com.caldarel.provider.javastruct;

import app.protocol.codes.CommandCodes;
import util.codec.ByteUtils;

import struct.StructClass;
import struct.StructField;

@StructClass
public class DeviceVoltageBean {
    @StructField(order = 0)
    public short srcId = ByteUtils.bytesToShortBigEndian(CommandCodes.command01);
    @StructField(order = 1)
    public short dstId = ByteUtils.bytesToShortBigEndian(CommandCodes.command02);
    @StructField(order = 2)
    public short msgId = ByteUtils.bytesToShortBigEndian(CommandCodes.command13);         //消息 ID
    /**
     * The buffer below is 10 bytes; setVoltageData fills all 10 and sets msgLen to match, as
     * setData does.
     */
    @StructField(order = 3)
    public short msgLen = 8;                                                   //消息长度 8字节
    @StructField(order = 4)
    public byte[] data = new byte[10];                                          //传输内容

    public DeviceVoltageBean(){
        setSrcId(CommandCodes.command01);
        setDstId(CommandCodes.command02);
        setMsgId(CommandCodes.command13);
    }

    public int getData(){
        return ByteUtils.bytesToIntAt(data,0);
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

    /**	获取电压实际值 */
    public double getRealValue(){
        // Copies bytes 6-9, where setVoltageData puts the real voltage, and reads them as the int
        // it wrote. data must hold at least 10 bytes.
        byte[] realValueByte = new byte[4];
        for (int i = 0; i < 4; i++){
            realValueByte[i] = data[6 + i];
        }
        return ByteUtils.bytesToInt(realValueByte);
    }

    public short getSrcId(){
        return srcId;
    }

    /**	获取电压状态 */
    public int getVoltageState(){
        // Bytes 0-1 are read as a short and widened to int. setVoltageData keeps byte 0 at zero,
        // so only the state byte varies there.
        byte[] voltageState = new byte[2];
        voltageState[0] = data[0];
        voltageState[1] = data[1];
        return ByteUtils.bytesToShortBigEndian(voltageState);
    }

    /**
     * A payload shorter than 10 bytes makes setVoltageData and getRealValue throw
     * ArrayIndexOutOfBoundsException. An empty array keeps the old msgLen.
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

    /**
     * Fills bytes 0-9 and sets msgLen to the data's length.
     */
    public void setVoltageData(int voltageState, int batteryVoltage, int realVoltage){
        // Writes into the existing array rather than a new one, so a payload installed with
        // setData is overwritten from byte 0 on.
        data[0] = 0;
        // Only states 0, 1 and 2 are written. Any other value leaves byte 1 as it was, so an
        // earlier state stays in place. For example, setVoltageData(1, …) gives bytes 0-1 of 0 and
        // 1.
        switch (voltageState){
            case 0:
                data[1] = 0;
                break;
            case 1:
                data[1] = 1;
                break;
            case 2:
                data[1] = 2;
                break;
        }

        // Both ints keep the byte order that ByteUtils.intToBytes returns, and getRealValue reads
        // bytes 6-9 back with bytesToInt.
        byte[] batteryVoltageBytes = ByteUtils.intToBytes(batteryVoltage);
        byte[] realVoltageBytes = ByteUtils.intToBytes(realVoltage);

        // One loop writes both ints: on pass i it sets byte 2+i from the battery value and byte
        // 6+i from the real value.
        for (int i = 0; i < 4; i++){
            this.data[2 + i] = batteryVoltageBytes[i];
            this.data[6 + i] = realVoltageBytes[i];
        }
        // With the default payload this gives 10.
        msgLen = ByteUtils.intToShort(data.length);
    }
}
