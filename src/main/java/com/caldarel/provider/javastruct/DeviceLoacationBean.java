/*
 * Carries a device-location message and decodes its 24-byte payload: longitude in bytes 0-3,
 * latitude in bytes 4-7, two unsigned 16-bit values in bytes 8-11 and a GPS speed in bytes 20-23.
 * Header shorts are built with the class's own getShort overloads rather than ByteUtils. getData
 * uses a private decoder, while the field getters go through ByteUtils. Coordinates are divided by
 * 10^7 and then handed to CoordinateUtils.decimalToDegMin.
 */
package com.caldarel.provider.javastruct;

import app.protocol.codes.CommandCodes;
import util.codec.ByteUtils;
import util.codec.CoordinateUtils;
import util.codec.ShortUtils;

import struct.StructClass;
import struct.StructField;

/**
 * 设备位置。描述设备位置
 * */
@StructClass
public class DeviceLoacationBean {


	/**源地址*/
	@StructField(order = 0)
	public short srcId = getShort(CommandCodes.command01);
	
	/**目标地址*/
	@StructField(order = 1)
	public short dstId = getShort(CommandCodes.command02);;
	
	/**命令码*/
	@StructField(order = 2)
	public short msgId = getShort(CommandCodes.command11);
	
	/**数据长度*/
	@StructField(order = 3)
	public short msgLen = 24;
	
	/**数据*/
	@StructField(order = 4)
	public byte[] data = new byte[24];

	public DeviceLoacationBean() {
		srcId = getShort(CommandCodes.command01);
		dstId = getShort(CommandCodes.command02);
		msgId = getShort(CommandCodes.command11);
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

	/**
	 * Assembles an int with data[pos] as the lowest byte; for example, bytes {0x10,0x00,0x00,0x00}
	 * give 16. Four bytes must exist from pos onward.
	 */
	private int bytesToInt(byte[] data, int pos) {
		return (data[pos]&0xff)|((data[pos+1]&0xff)<<8)
			|((data[pos+2]&0xff)<<16)|((data[pos+3]&0xff)<<24);
	}
	
	/**获取数据*/
	public int getData() {
		return bytesToInt(data, 0);
	}

	public void setData(byte[] data) {
		if(data.length>0){
			// data.length is an int, so this calls the static getShort(int) overload, not the
			// byte-array one.
			this.msgLen = getShort(data.length);
		}
		this.data = data;
	}

	public short getShort(byte[] b) {
		// Reads b[0] as the high byte and b[1] as the low byte; for example, {0x01,0x02} gives
		// 258. The cast to short keeps only the low 16 bits, so sign extension of b[0] does not
		// change the result.
		return (short) ((b[0] << 8) | (b[1] & 0xff));
	}

	public static short getShort(int intData) {
		// Turns the int into a Short by parsing its decimal string, so values outside
		// -32768..32767 throw NumberFormatException. The Short is then passed through
		// ShortUtils.swapShortBytes.
		return ShortUtils.swapShortBytes(new Short(String.valueOf(intData)));
	}

	public int getRateOfLocation(){
		byte[] data = new byte[2];
		// Bytes 8-9 hold this value, and bytes 10-11 hold the one read by getPrecisionOfLocation.
		// Both are decoded by ByteUtils.bytesToUShortAt.
		data[0] = this.data[8];
		data[1] = this.data[9];
		return ByteUtils.bytesToUShortAt(data, 0);
	}

	public int getPrecisionOfLocation(){
		byte[] data = new byte[2];
		data[0] = this.data[10];
		data[1] = this.data[11];
		return ByteUtils.bytesToUShortAt(data, 0);
	}

	/**纬度*/
	public double getLat(){
		byte[] data = new byte[4];
		// Latitude comes from bytes 4-7 and is copied to index 0 of the temporary array.
		for(int i=4;i<8;i++){
			data[i-4] = this.data[i];
		}
		double latInt = ByteUtils.bytesToIntAt(data, 0);
		double _temp = Math.pow(10,7);
		// For example, a raw value of 301234567 becomes 30.1234567 before decimalToDegMin converts
		// it.
		double _lat = latInt/_temp;
		return CoordinateUtils.decimalToDegMin(_lat);
	}

	/**经度*/
	public double getLon(){
		byte[] data = new byte[4];
		for(int i=0;i<4;i++){
			data[i] = this.data[i];
		}
		double lonInt = ByteUtils.bytesToIntAt(data, 0);
		double _temp = Math.pow(10,7);
		double _lon = lonInt/_temp;
		return CoordinateUtils.decimalToDegMin(_lon);
	}

	public int getGPSSpeed(){
		byte[] data = new byte[4];
		for(int i=0;i<4;i++){
			// No getter reads bytes 12-19; the speed starts at byte 20.
			data[i] = this.data[i+20];
		}
		return ByteUtils.bytesToIntAt(data, 0);
	}

}
