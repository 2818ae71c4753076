/*
 * Holds a general message with a short header of source, destination, message id and length,
 * followed by a variable payload that starts empty. Numbers given as int are turned into shorts by
 * getShort(int), which parses the value's decimal text and passes it through
 * ShortUtils.swapShortBytes. Byte pairs are combined high byte first by getShort(byte[]). msgId
 * has no initialiser, so it stays 0 until a setter runs.
 */
package com.caldarel.provider.javastruct;

import app.protocol.codes.CommandCodes;
import util.codec.ShortUtils;

import struct.StructClass;
import struct.StructField;

@StructClass
public class MessageBean {

	// 源地址
	@StructField(order = 0)
	public short srcId = getShort(CommandCodes.command01);
	// 目标地址
	@StructField(order = 1)
	public short dstId = getShort(CommandCodes.command02);
	// 消息 ID
	@StructField(order = 2)
	public short msgId;
	// 消息长度
	@StructField(order = 3)
	public short msgLen = getShort(CommandCodes.command32);
	// 传输内容
	@StructField(order = 4)
	public byte[] data = new byte[0];

	/**
	 * @param value
	 *            需要转换成 short 类型的数据
	 * @return 数据的 short 类型
	 */
	private short getShort(int value){
		// The Short(String) constructor parses the decimal text, so a value outside -32768..32767
		// throws NumberFormatException.
		return ShortUtils.swapShortBytes(new Short(
				String.valueOf(value)));
	}

	/**
	 * @param b
	 *            需要转换为 short 的 byte[]
	 * @return 转换的 short
	 */
	private short getShort(byte[] b) {
		// & binds before |, so b[1] is masked and the cast cuts off b[0]'s sign bits: {0x12, 0x34}
		// gives 0x1234 and {0xFF, 0x80} gives -128. Only the first two bytes are read.
		return (short) (((b[0] << 8) | b[1] & 0xff));
	}

	/**
	 * 将 short 类型转换为 byte[]
	 * @param s 需要转换的 short
	 * @return 转换的 byte[]
	 */
	private byte[] shortToByteArray(short s) {
		byte[] targets = new byte[2];
		for (int i = 0; i < targets.length; i++) {
			// i = 0 uses shift 8, the high byte, and i = 1 uses shift 0, so 0x1234 becomes {0x12,
			// 0x34}.
			int offset = (targets.length - 1 - i) * 8;
			targets[i] = (byte) ((s >>> offset) & 0xff);
		}
		return targets;
	}

	public byte[] getData() {
		return data;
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

	public short getSrcId() {
		return srcId;
	}

	/**
	 * @param data
	 *            需要设置的 int 数据
	 */
	public void setData(int data) {
		// shortToByteArray always returns two bytes, so this test always passes and msgLen becomes
		// getShort(2). The payload becomes the two bytes of getShort(data).
		if (shortToByteArray(getShort(data)).length > 0) {
			this.msgLen = getShort(shortToByteArray(getShort(data)).length);
		}
		this.data = shortToByteArray(getShort(data));
	}

	/**
	 * @param data
	 *            需要设置的 byte[]
	 */
	public void setData(byte[] data) {
		// The caller's array is kept, and an empty one leaves msgLen unchanged.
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
