/*
 * Decodes a mission-status message whose 10-byte payload holds five 16-bit values in consecutive
 * byte pairs at offsets 0, 2, 4, 6 and 8: flow, liquid, system voltage, mission voltage and the
 * value returned by getMissionSn. Each getter copies its pair into a two-byte temporary array and
 * decodes it with ByteUtils.bytesToUShortAt. The header comes from CommandCodes entries, with
 * command10 as the command code.
 */
package com.caldarel.provider.javastruct;

import app.protocol.codes.CommandCodes;
import util.codec.ByteUtils;

import struct.StructClass;
import struct.StructField;

/**
 * 设备作业状态
 * */
@StructClass
public class DeviceMissionStatusBean {
	
	/**源地址*/
	@StructField(order = 0)
	public short srcId = ByteUtils.bytesToShortBigEndian(CommandCodes.command01);
	
	/**目标地址*/
	@StructField(order = 1)
	public short dstId = ByteUtils.bytesToShortBigEndian(CommandCodes.command02);
	
	/**命令码*/
	@StructField(order = 2)
	public short msgId = ByteUtils.bytesToShortBigEndian(CommandCodes.command10);
	
	/**数据长度*/
	@StructField(order = 3)
	public short msgLen = 10;
	
	/**数据*/
	@StructField(order = 4)
	public byte[] data = new byte[10];

	public DeviceMissionStatusBean() {
		srcId = ByteUtils.bytesToShortBigEndian(CommandCodes.command01);
		dstId = ByteUtils.bytesToShortBigEndian(CommandCodes.command02);
		msgId = ByteUtils.bytesToShortBigEndian(CommandCodes.command10);
	}

	/**获取源地址*/
	public short getSrcId() {
		return srcId;
	}

	public void setSrcId(short srcId) {
		this.srcId = srcId;
	}
	
	public void setSrcId(byte[] b) {
		this.srcId = ByteUtils.bytesToShortBigEndian(b);
	}

	/**获取目标地址*/
	public short getDstId() {
		return dstId;
	}

	public void setDstId(short dstId) {
		this.dstId = dstId;
	}
	
	public void setDstId(byte[] b) {
		this.dstId = ByteUtils.bytesToShortBigEndian(b);
	}

	/**获取命令码*/
	public short getMsgId() {
		return msgId;
	}

	public void setMsgId(short msgId) {
		this.msgId = msgId;
	}
	
	public void setMsgId(byte[] b) {
		this.msgId = ByteUtils.bytesToShortBigEndian(b);
	}

	/**获取数据长度*/
	public short getMsgLen() {
		return msgLen;
	}

	public void setMsgLen(short msgLen) {
		this.msgLen = msgLen;
	}
	
	public void setMsgLen(byte[] b) {
		this.msgLen = ByteUtils.bytesToShortBigEndian(b);
	}

	/**获取数据*/
	public int getData() {
	    // Reads only bytes 0-3 as one int, which spans the first two 16-bit values.
	    return ByteUtils.bytesToIntAt(data, 0);
    }

	/**
	 * Accepts any length. msgLen follows the array length unless the array is empty.
	 */
	public void setData(byte[] data) {
		if(data.length>0){
			this.msgLen = ByteUtils.intToShort(data.length);
		}
		this.data = data;
	}
	
	public int getFlowValue(){
		// The temporary is named data1 so the field data stays reachable without this. A payload
		// shorter than two bytes throws here.
		byte[] data1 = new byte[2];
		data1[0]=data[0];
		data1[1]=data[1];
		return ByteUtils.bytesToUShortAt(data1, 0);
	}
	
	public int getLiquidValue(){
		byte[] data1 = new byte[2];
		data1[0]=data[2];
		data1[1]=data[3];
		return ByteUtils.bytesToUShortAt(data1, 0);
	}
	
	public int getSysVoltageValue(){
		byte[] data1 = new byte[2];
		data1[0]=data[4];
		data1[1]=data[5];
		return ByteUtils.bytesToUShortAt(data1, 0);
	}
	
	public int getMissionVoltageValue(){
		byte[] data1 = new byte[2];
		data1[0]=data[6];
		data1[1]=data[7];
		return ByteUtils.bytesToUShortAt(data1, 0);
	}
	
	public int getMissionSn(){
		byte[] data1 = new byte[2];
		// Bytes 8-9 are the last pair, so every getter works only when the payload has at least 10
		// bytes.
		data1[0]=data[8];
		data1[1]=data[9];
		return ByteUtils.bytesToUShortAt(data1, 0);
	}
	
	

}
