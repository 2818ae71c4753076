/*
 * Represents a channel-value acknowledgement whose payload carries six 16-bit channel readings.
 * Source and destination stay as raw two-byte arrays, and only the command code is converted, from
 * CommandCodes.command31. After a payload is stored with setData, getChannel5 through getChannel10
 * each copy one consecutive byte pair from it and decode it with ByteUtils.bytesToUShort.
 */
package com.caldarel.provider.javastruct;

import app.protocol.codes.CommandCodes;
import util.codec.ByteUtils;

import struct.StructClass;
import struct.StructField;

/**
 * 设备通道值-ACK。描述设备通道值
 * */
@StructClass
public class DeviceChannelAckBean {
	
	/**源地址*/
	@StructField(order = 0)
	public byte[] srcId = new byte[2];
	
	/**目标地址*/
	@StructField(order = 1)
	public byte[] dstId = new byte[2];
	
	/**命令码*/
	@StructField(order = 2)
	public short msgId = ByteUtils.bytesToShortBigEndian(CommandCodes.command31);
	
	/**数据长度*/
	@StructField(order = 3)
	public short msgLen = 12;
	
	/**数据*/
	@StructField(order = 4)
	public byte[] data = new byte[12];

	public DeviceChannelAckBean() {
		msgId = ByteUtils.bytesToShortBigEndian(CommandCodes.command31);
	}

	/**获取源地址*/
	public byte[] getSrcId() {
		return srcId;
	}

	public void setSrcId(byte[] srcId) {
		this.srcId = srcId;
	}

	/**获取目标地址*/
	public byte[] getDstId() {
		return dstId;
	}

	public void setDstId(byte[] dstId) {
		this.dstId = dstId;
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
	 * Keeps a reference to the caller's array, so later changes to it show up in the channel
	 * getters. msgLen is updated only when the array is non-empty.
	 */
	public void setData(byte[] data) {
		if(data.length>0){
			this.msgLen = ByteUtils.intToShort(data.length);
		}
		this.data = data;
	}
	
	/**
	 * Channel N reads data[2*(N-5)] and data[2*(N-5)+1]. N=5 gives bytes 0 and 1, and channel 10
	 * gives bytes 10 and 11, so all six getters need a payload of at least 12 bytes or they throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public int getChannel5(){
		// The local array shadows the field, which is why the source bytes are read through
		// this.data.
		byte[] data = new byte[2];
		data[0]=this.data[0];
		data[1]=this.data[1];
		return ByteUtils.bytesToUShort(data);
	}
	
	public int getChannel6(){
		byte[] data = new byte[2];
		data[0]=this.data[2];
		data[1]=this.data[3];
		return ByteUtils.bytesToUShort(data);
	}
	
	public int getChannel7(){
		byte[] data = new byte[2];
		data[0]=this.data[4];
		data[1]=this.data[5];
		return ByteUtils.bytesToUShort(data);
	}
	
	public int getChannel8(){
		byte[] data = new byte[2];
		data[0]=this.data[6];
		data[1]=this.data[7];
		return ByteUtils.bytesToUShort(data);
	}
	
	public int getChannel9(){
		byte[] data = new byte[2];
		data[0]=this.data[8];
		data[1]=this.data[9];
		return ByteUtils.bytesToUShort(data);
	}
	
	public int getChannel10(){
		byte[] data = new byte[2];
		data[0]=this.data[10];
		data[1]=this.data[11];
		return ByteUtils.bytesToUShort(data);
	}

}
