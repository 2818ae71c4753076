/*
 * Models the channel calibration-set message: a header of source, destination and a command code
 * derived from CommandCodes.command18, then a four-byte data block. setData(int,int) packs an
 * offset and a value as two byte pairs into the existing array. setData(byte[]) swaps in a
 * caller's array instead. Both keep msgLen tracking the payload size.
 */
package com.caldarel.provider.javastruct;

import app.protocol.codes.CommandCodes;
import util.codec.ByteUtils;

import struct.StructClass;
import struct.StructField;

/**
 * 设备通道校准设置
 * */
@StructClass
public class DeviceChannelCalibrationSetBean {
	
	/**源地址*/
	@StructField(order = 0)
	public short srcId = ByteUtils.bytesToShortBigEndian(CommandCodes.command01);
	
	/**目标地址*/
	@StructField(order = 1)
	public short dstId = ByteUtils.bytesToShortBigEndian(CommandCodes.command02);
	
	/**命令码*/
	@StructField(order = 2)
	public short msgId = ByteUtils.bytesToShortBigEndian(CommandCodes.command18);
	
	/**数据长度*/
	@StructField(order = 3)
	public short msgLen=4;
	
	/**数据*/
	@StructField(order = 4)
	public byte[] data = new byte[4];

	public DeviceChannelCalibrationSetBean() {
		srcId = ByteUtils.bytesToShortBigEndian(CommandCodes.command01);
		dstId = ByteUtils.bytesToShortBigEndian(CommandCodes.command02);
		msgId = ByteUtils.bytesToShortBigEndian(CommandCodes.command18);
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
		return ByteUtils.bytesToIntAt(data, 0);
	}

	/**
	 * Writes in place rather than allocating, so data must hold at least four bytes. After
	 * setData(byte[]) with a longer array, bytes past index 3 survive and msgLen becomes that
	 * longer length.
	 */
	public void setData(int offset,int value) {
		// Only the first two bytes of each ByteUtils.shortToBytes result are used: offset goes to
		// data[0..1] and value to data[2..3].
		byte[] _temp = ByteUtils.shortToBytes(offset);
		byte[] _temp2 =ByteUtils.shortToBytes(value);
		this.data[0]=_temp[0];
		this.data[1]=_temp[1];
		this.data[2]=_temp2[0];
		this.data[3]=_temp2[1];
		this.msgLen = ByteUtils.intToShort(this.data.length);
	}

	/**
	 * Empty input leaves msgLen unchanged, and null throws NullPointerException at data.length.
	 */
	public void setData(byte[] data) {
		if(data.length>0){
			this.msgLen = ByteUtils.intToShort(data.length);
		}
		this.data = data;
	}
	
	

}
