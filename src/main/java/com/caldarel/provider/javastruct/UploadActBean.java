package com.caldarel.provider.javastruct;

import app.protocol.codes.CommandCodes;
import util.codec.ShortUtils;

import struct.StructClass;
import struct.StructField;

/**
 * Header shorts come from getShort, which swaps bytes. The payload is decoded little-endian by
 * bytesToInt.
 */
@StructClass
public class UploadActBean {

	// 源地址
	@StructField(order = 0)
	public short srcId = getShort(CommandCodes.command01);
	// 目标地址
	@StructField(order = 1)
	public short dstId = getShort(CommandCodes.command03);
	// 消息 ID
	@StructField(order = 2)
	public short msgId = getShort(CommandCodes.command05);
	// 消息长度
	@StructField(order = 3)
	public short msgLen = 0;
	// 传输内容
	@StructField(order = 4)
	public byte[] data = new byte[0];

	/**
	 * 获取传输内容 int 值
	 * 
	 * @param b
	 *            byte[]
	 * @param index
	 *            目标 byte[]起始位置
	 * @return 传输内容 int 值
	 */
	private int bytesToInt(byte[] b, int index) {
		// Little-endian: {0x01, 0x02, 0x03, 0x04} gives 0x04030201. Needs index + 3 < b.length.
		return (b[index] & 0xff) | ((b[index + 1] & 0xff) << 8)
				| ((b[index + 2] & 0xff) << 16) | ((b[index + 3] & 0xff) << 24);
	}

	/**
	 * @param data 需要转换成 short 类型的数据
	 * @return 数据转换后的 short 类型
	 */
	public static short getShort(int data) {
		// Values outside -32768..32767 throw NumberFormatException.
		return ShortUtils.swapShortBytes(new Short(String.valueOf(data)));
	}

	public int getData() {
		// The default data is empty, so this throws ArrayIndexOutOfBoundsException until setData
		// supplies at least 4 bytes.
		return bytesToInt(data, 0);
	}

	public short getDstId() {
		return dstId;
	}

	public short getMsgId() {
		return msgId;
	}

	public short getMsgLen() {
		return msgLen;
	}

	/**
	 * @param b
	 *            需要转换为 short 的 byte[]
	 * @return 转换的 short
	 */
	public short getShort(byte[] b) {
		// Big-endian, the opposite of bytesToInt: {0x12, 0x34} gives 0x1234.
		return (short) (((b[0] << 8) | b[1] & 0xff));
	}

	public short getSrcId() {
		return srcId;
	}

	/**
	 * @param data
	 *            需要设置的 byte[]
	 */
	public void setData(byte[] data) {
		// An empty array leaves msgLen at its old value, which is 0 by default.
		if (data.length > 0) {
			this.msgLen = getShort(data.length);
		}
		this.data = data;
	}
	public void setDstId(short dstId) {
		this.dstId = dstId;
	}

	public void setDstId(byte[] dstId) {
		this.dstId = getShort(dstId);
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

	
	public void setSrcId(short srcId) {
		this.srcId = srcId;
	}

	public void setSrcId(byte[] srcId) {
		this.srcId = getShort(srcId);
	}

}
