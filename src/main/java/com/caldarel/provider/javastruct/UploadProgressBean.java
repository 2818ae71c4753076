/*
 * Holds a progress report: raw 2-byte source and destination ids, then message id and length as
 * shorts and an 8-byte payload. The payload holds two little-endian ints, decoded by the private
 * bytesToInt: the latest progress in bytes 0-3 and the total in bytes 4-7.
 */
package com.caldarel.provider.javastruct;

import app.protocol.codes.CommandCodes;
import util.codec.ShortUtils;

import struct.StructClass;
import struct.StructField;

@StructClass
public class UploadProgressBean {

	// 源地址
	@StructField(order = 0)
	public byte[] srcId = new byte[2];
	// 目标地址
	@StructField(order = 1)
	public byte[] dstId = new byte[2];
	// 消息 ID
	@StructField(order = 2)
	public short msgId = getShort(CommandCodes.command05);
	// 消息长度
	@StructField(order = 3)
	public short msgLen = 8;
	// 传输内容
	@StructField(order = 4)
	public byte[] data = new byte[8];

	public UploadProgressBean(){
		// Replaces the command05-based initial value, so every new bean carries the command06 id.
		msgId = getShort(CommandCodes.command06);
	}
	/**
	 * 获取传输内容 int 值
	 * 
	 * @param b byte[]
	 * @param index 目标 byte[]起始位置
	 * @return 传输内容的 int 值
	 */
	private int bytesToInt(byte[] b, int index) {
		// Little-endian: {0x10, 0x27, 0x00, 0x00} gives 0x2710 = 10000. Needs four bytes starting
		// at index.
		return (b[index] & 0xff) | ((b[index + 1] & 0xff) << 8)
				| ((b[index + 2] & 0xff) << 16) | ((b[index + 3] & 0xff) << 24);
	}
	
	public static short getShort(int value) {
		// Parses the decimal text, so values outside the short range throw NumberFormatException.
		return ShortUtils.swapShortBytes(new Short(String.valueOf(value)));
	}

	public int getData() {
		return bytesToInt(data, 0);
	}

	public byte[] getDstId() {
		return dstId;
	}

	public short getMsgId() {
		return msgId;
	}

	public short getMsgLen() {
		return msgLen;
	}

	/**	获取最近一次进度 */
	public int getRecentData(){
		// Reads the same bytes as getData and requires at least 4 payload bytes.
		byte[] recentData = new byte[4];
		for (int i = 0; i < 4; i++){
			recentData[i] = data[i];
		}
		return bytesToInt(recentData,0);
	}
	
	public short getShort(byte[] b) {
		return (short) (((b[0] << 8) | b[1] & 0xff));
	}
	
	public byte[] getSrcId() {
		return srcId;
	}

	/** 获取总进度 */
	public int getSum(){
		// Bytes 4-7, so the payload must hold 8 bytes. With the default all-zero payload both
		// getters return 0.
		byte[] sum = new byte[4];
		for (int i = 0; i < 4; i++){
			sum[i] = data[4 + i];
		}
		return bytesToInt(sum,0);
	}
	
	public void setData(byte[] data) {
		if (data.length > 0) {
			// msgLen is stored in getShort's converted form, unlike the plain 8 it starts with. An
			// empty array keeps the old value.
			this.msgLen = getShort(data.length);
		}
		this.data = data;
	}

	public void setDstId(byte[] dstId) {
		this.dstId = dstId;
	}

	public void setMsgId(short msgId) {
		this.msgId = msgId;
	}

	public void setMsgId(byte[] msgId) {
		this.msgId = getShort(msgId);
	}

	public void setMsgLen(short msgLen) {
		this.msgLen = msgLen;
	}

	public void setMsgLen(byte[] msgLen) {
		this.msgLen = getShort(msgLen);
	}

	public void setSrcId(byte[] srcId) {
		this.srcId = srcId;
	}


}
