/*
 * Decodes an engine-status message whose 44-byte payload is a row of eleven consecutive four-byte
 * slots at offsets 0, 4, 8 and so on up to 40. Each getter copies its slot into a temporary
 * four-byte array and converts it with ByteUtils.bytesToIntAt. The two current getters also pass
 * that integer with 10 to CoordinateUtils.ratio and return a float. The header fields are filled
 * from CommandCodes entries, with command09 as the command code, and the payload is replaced
 * through setData.
 */
package com.caldarel.provider.javastruct;

import app.protocol.codes.CommandCodes;
import util.codec.ByteUtils;
import util.codec.CoordinateUtils;

import struct.StructClass;
import struct.StructField;

/**
 * 设备引擎状态。描述设备引擎状态
 * */
@StructClass
public class DeviceEngineStatusBean {
	
	/**源地址*/
	@StructField(order = 0)
	public short srcId = ByteUtils.bytesToShortBigEndian(CommandCodes.command01);
	
	/**目标地址*/
	@StructField(order = 1)
	public short dstId = ByteUtils.bytesToShortBigEndian(CommandCodes.command02);
	
	/**命令码*/
	@StructField(order = 2)
	public short msgId = ByteUtils.bytesToShortBigEndian(CommandCodes.command09);
	
	/**数据长度*/
	@StructField(order = 3)
	public short msgLen = 8;
	
	/**数据*/
	@StructField(order = 4)
	public byte[] data = new byte[44];

	public DeviceEngineStatusBean() {
		srcId = ByteUtils.bytesToShortBigEndian(CommandCodes.command01);
		dstId = ByteUtils.bytesToShortBigEndian(CommandCodes.command02);
		msgId = ByteUtils.bytesToShortBigEndian(CommandCodes.command09);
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
	 * Takes the array by reference. Any getter whose slot lies past the new array's end throws
	 * ArrayIndexOutOfBoundsException; for example, getDeviceVoltage needs at least 44 bytes.
	 */
	public void setData(byte[] data) {
		if(data.length>0){
			this.msgLen = ByteUtils.intToShort(data.length);
		}
		this.data = data;
	}
	
	/**电流1-4字段*/
	public float getCurrentOne(){
		// Copying into a fresh array lets bytesToIntAt read at position 0 whatever the slot's
		// offset in data is.
		byte[] _temp = new byte[4];
		for(int i=0;i<4;i++){
			_temp[i]=this.data[i];
		}
		// The raw int goes with the factor 10 to CoordinateUtils.ratio, which gives the float
		// result; getCurrentTwo does the same for bytes 4-7.
		return CoordinateUtils.ratio(ByteUtils.bytesToIntAt(_temp, 0),10);
	}
	
	/**电流2-4字段*/
	public float getCurrentTwo(){
		byte[] _temp = new byte[4];
		for(int i=0;i<4;i++){
			_temp[i]=this.data[i+4];
		}
		return CoordinateUtils.ratio(ByteUtils.bytesToIntAt(_temp, 0),10);
	}
	
	/**错误码*/
	public int getErrorCode(){
		byte[] _temp = new byte[4];
		for(int i=0;i<4;i++){
			_temp[i]=this.data[i+8];
		}
		// Bytes 8-11 are returned unconverted as a signed int, as are the status and system-lock
		// slots at offsets 12 and 16.
		return ByteUtils.bytesToIntAt(_temp, 0);
	}
	
	/**状态*/
	public int getStatus(){
		byte[] _temp = new byte[4];
		for(int i=0;i<4;i++){
			_temp[i]=this.data[i+12];
		}
		return ByteUtils.bytesToIntAt(_temp, 0);
	}
	
	/**系统锁*/
	public int getSysLock(){
		byte[] _temp = new byte[4];
		for(int i=0;i<4;i++){
			_temp[i]=this.data[i+16];
		}
		return ByteUtils.bytesToIntAt(_temp, 0);
	}
	
	/**输出转速1-4*/
	public int getSpeedOne(){
		byte[] _temp = new byte[4];
		for(int i=0;i<4;i++){
			// Slots 20 and 24 hold the two output speeds. Like the temperature and voltage slots
			// after them, they are returned as raw ints with no scaling.
			_temp[i]=this.data[i+20];
		}
		return ByteUtils.bytesToIntAt(_temp, 0);
	}
	
	/**输出转速2-4*/
	public int getSpeedTwo(){
		byte[] _temp = new byte[4];
		for(int i=0;i<4;i++){
			_temp[i]=this.data[i+24];
		}
		return ByteUtils.bytesToIntAt(_temp, 0);
	}
	
	/**CPU温度-4*/
	public int getCPUTemperature(){
		byte[] _temp = new byte[4];
		for(int i=0;i<4;i++){
			// Offset 28 sits between the speed slots and the two device-temperature slots at 32
			// and 36.
			_temp[i]=this.data[i+28];
		}
		return ByteUtils.bytesToIntAt(_temp, 0);
	}
	
	/**设备温度1-4*/
	public int getDeviceTemperatureOne(){
		byte[] _temp = new byte[4];
		for(int i=0;i<4;i++){
			_temp[i]=this.data[i+32];
		}
		return ByteUtils.bytesToIntAt(_temp, 0);
	}
	
	/**设备温度2-4*/
	public int getDeviceTemperatureTwo(){
		byte[] _temp = new byte[4];
		for(int i=0;i<4;i++){
			_temp[i]=this.data[i+36];
		}
		return ByteUtils.bytesToIntAt(_temp, 0);
	}
	
	/**设备电压*/
	public int getDeviceVoltage(){
		byte[] _temp = new byte[4];
		for(int i=0;i<4;i++){
			// The last slot, bytes 40-43, reaches the end of the default 44-byte array.
			_temp[i]=this.data[i+40];
		}
		return ByteUtils.bytesToIntAt(_temp, 0);
	}
}
