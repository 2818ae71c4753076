/*
 * Models the mask-setting message: header shorts derived from CommandCodes through the class's own
 * getShort overloads, followed by a data block that defaults to four bytes. Its header and length
 * handling match the location message class. getData reads the payload's first four bytes with a
 * private decoder that puts the lowest byte first.
 */
package com.caldarel.provider.javastruct;

import app.protocol.codes.CommandCodes;
import util.codec.ShortUtils;

import struct.StructClass;
import struct.StructField;

/**
 * 设置遮罩。描述设备遮罩
 * */
@StructClass
public class DeviceMaskBean {


	/**源地址*/
	@StructField(order = 0)
	public short srcId = getShort(CommandCodes.command01);
	
	/**目标地址*/
	@StructField(order = 1)
	public short dstId = getShort(CommandCodes.command02);;
	
	/**命令码*/
	@StructField(order = 2)
	public short msgId = getShort(CommandCodes.command08);
	
	/**数据长度*/
	@StructField(order = 3)
	public short msgLen = 8;
	
	/**数据*/
	@StructField(order = 4)
	public byte[] data = new byte[4];

	public DeviceMaskBean() {
		srcId = getShort(CommandCodes.command01);
		dstId = getShort(CommandCodes.command02);
		msgId = getShort(CommandCodes.command08);
	}


	/**获取源地址*/
	public short getSrcId() {
		return srcId;
	}

	public void setSrcId(short srcId) {
		this.srcId = srcId;
	}

	public void setSrcId(byte[] b) {
		this.srcId = getShort(b);
	}

	/**获取目标地址*/
	public short getDstId() {
		return dstId;
	}

	public void setDstId(short dstId) {
		this.dstId = dstId;
	}

	public void setDstId(byte[] b) {
		this.dstId = getShort(b);
	}

	/**获取命令码*/
	public short getMsgId() {
		return msgId;
	}

	public void setMsgId(short msgId) {
		this.msgId = msgId;
	}

	public void setMsgId(byte[] b) {
		this.msgId = getShort(b);
	}

	/**获取数据长度*/
	public short getMsgLen() {
		return msgLen;
	}

	public void setMsgLen(short msgLen) {
		this.msgLen = msgLen;
	}

	public void setMsgLen(byte[] b) {
		this.msgLen = getShort(b);
	}

	private int bytesToInt(byte[] data, int pos) {
		return (data[pos]&0xff)|((data[pos+1]&0xff)<<8)
			|((data[pos+2]&0xff)<<16)|((data[pos+3]&0xff)<<24);
	}
	
	/**获取数据*/
	public int getData() {
		// With payload bytes {0x01,0x00,0x00,0x00} this returns 1. A payload shorter than four
		// bytes throws ArrayIndexOutOfBoundsException.
		return bytesToInt(data, 0);
	}

	public void setData(byte[] data) {
		if(data.length>0){
			// Routes the array length through the static getShort(int), which parses it as a Short
			// before calling ShortUtils.swapShortBytes.
			this.msgLen = getShort(data.length);
		}
		this.data = data;
	}

	public short getShort(byte[] b) {
		// Needs at least two bytes; only b[0] and b[1] are read, with b[0] as the high byte.
		return (short) ((b[0] << 8) | (b[1] & 0xff));
	}

	public static short getShort(int intData) {
		return ShortUtils.swapShortBytes(new Short(String.valueOf(intData)));
	}
	
}
