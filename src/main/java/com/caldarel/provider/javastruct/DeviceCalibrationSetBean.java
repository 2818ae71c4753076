/*
 * Holds one calibration-set message as five fields whose @StructField order fixes the serialized
 * sequence: source, destination, command code, length and a data block. The three header shorts
 * come from CommandCodes entries through ByteUtils.bytesToShortBigEndian, in the field
 * initializers and again in the constructor. Callers fill the payload with one of the two setData
 * overloads, which keep msgLen equal to the payload array's length, except when an empty array is
 * given.
 */
package com.caldarel.provider.javastruct;

import app.protocol.codes.CommandCodes;
import util.codec.ByteUtils;

import struct.StructClass;
import struct.StructField;

/**
 * 设备校准设置
 * */
@StructClass
public class DeviceCalibrationSetBean {
	
	/**源地址*/
	@StructField(order = 0)
	public short srcId = ByteUtils.bytesToShortBigEndian(CommandCodes.command01);
	
	/**目标地址*/
	@StructField(order = 1)
	public short dstId = ByteUtils.bytesToShortBigEndian(CommandCodes.command02);
	
	/**命令码*/
	@StructField(order = 2)
	public short msgId = ByteUtils.bytesToShortBigEndian(CommandCodes.command17);
	
	/**数据长度*/
	@StructField(order = 3)
	public short msgLen = 12;
	
	/**数据*/
	@StructField(order = 4)
	public byte[] data = new byte[12];

	public DeviceCalibrationSetBean() {
		srcId = ByteUtils.bytesToShortBigEndian(CommandCodes.command01);
		dstId = ByteUtils.bytesToShortBigEndian(CommandCodes.command02);
		msgId = ByteUtils.bytesToShortBigEndian(CommandCodes.command17);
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
	    // Decodes only the first four payload bytes as one int through ByteUtils.bytesToIntAt; the
	    // remaining eight bytes are not read.
	    return ByteUtils.bytesToIntAt(data, 0);
    }

	 /**
	  * Builds a fresh 12-byte payload and drops any earlier array instead of changing it. Byte 0
	  * carries msgType and bytes 1-3 stay zero. Bytes 4-7 hold the bytes of offset from
	  * ByteUtils.intToBytes, and bytes 8-11 hold those of value.
	  */
	 public void setData(int msgType, int offset, int value) {
	        this.data = new byte[12];
	        // Only 0, 1 and 2 are written. Any other msgType, e.g. 7, leaves byte 0 at its zero
	        // default, which gives the same bytes as msgType 0.
	        switch (msgType) {
	            case 0:
	                this.data[0] = 0;
	                break;
	            case 1:
	                this.data[0] = 1;
	                break;
	            case 2:
	                this.data[0] = 2;
	                break;
	        }

	        byte[] offsetData = ByteUtils.intToBytes(offset);
	        byte[] valueData = ByteUtils.intToBytes(value);

	        // Copies exactly four bytes from each conversion, so intToBytes must return at least
	        // four bytes or this throws ArrayIndexOutOfBoundsException.
	        for (int i = 0; i < 4; i++) {
	            this.data[i + 4] = offsetData[i];
	            this.data[i + 8] = valueData[i];
	        }
	        // Always 12 here, since the array was just allocated with that size.
	        this.msgLen = ByteUtils.intToShort(this.data.length);
	    }

	/**
	 * Stores the caller's array itself. msgLen follows data.length only for a non-empty array, so
	 * an empty array keeps the previous msgLen, and null fails with NullPointerException at
	 * data.length.
	 */
	public void setData(byte[] data) {
		if(data.length>0){
			this.msgLen = ByteUtils.intToShort(data.length);
		}
		this.data = data;
	}
	
	

}
