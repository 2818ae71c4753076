/*
 * Wraps a packed message in a Bluetooth frame of two head bytes, a checksum, the body and one end
 * byte, which JavaStruct packs in that field order. setBody(T) packs the given struct, stores the
 * checksum of those bytes in crc and the bytes themselves in body. getByte then packs the whole
 * frame.
 */
package com.caldarel.provider.javastruct;

import util.codec.CrcUtils;

import struct.JavaStruct;
import struct.StructClass;
import struct.StructException;
import struct.StructField;

/**
 * 蓝牙消息的封装：帧头、校验、消息体和帧尾
 */
@StructClass
public class SydBluetoothMessageBean<T> {

	@StructField(order = 0)
	public byte[] head = new byte[2];

	@StructField(order = 1)
	public byte[] crc = new byte[2];

	@StructField(order = 2)
	public byte[] body = new byte[0];

	@StructField(order = 3)
	public byte end = (byte) 0x9E;

	public SydBluetoothMessageBean(){
		head[0] = (byte) 0xAF;
		head[1] = (byte) 0xBF;
	}

	public byte[] getBody() {
		return body;
	}

	public byte[] getByte(){
		try {
			// A StructException is printed and null is returned, so callers must check for null.
			return JavaStruct.pack(this);
		} catch (StructException e) {
			e.printStackTrace();
			return null;
		}
	}

	public byte[] getCrc() {
		return crc;
	}

	public byte getEnd() {
		return end;
	}

	public byte[] getHead() {
		return head;
	}

	/**
	 * 设置 body，自动计算 crc 并设置到 crc 属性中
	 *
	 * @param body body
	 */
	public void setBody(T body) {
		try {
			// The checksum covers only the packed body, not the head, crc or end bytes.
			this.crc = CrcUtils.checksum(JavaStruct.pack(body));
			this.body = JavaStruct.pack(body);
		} catch (StructException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A byte[] argument picks this overload over setBody(T), whose erasure is Object. crc is then
	 * not updated and needs a separate setCrc call.
	 */
	public void setBody(byte[] body) {
		this.body = body;
	}

	public void setCrc(T body) {
		try {
			this.crc = CrcUtils.checksum(JavaStruct.pack(body));
		} catch (StructException e) {
			e.printStackTrace();
		}
	}

	public void setCrc(byte[] crc) {
		this.crc = crc;
	}

	public void setEnd(byte end) {
		this.end = end;
	}

	public void setHead(byte[] head) {
		this.head = head;
	}
}
