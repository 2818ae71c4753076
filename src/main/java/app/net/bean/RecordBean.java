/*
 * Describes one recorded file and its source, type, time span, name, length, plan, storage disk,
 * handle, device and channel. Setters fill it in, and the values are read back only through
 * toString. Identity rests on four fields: endTime, name, source and startTime. Two records that
 * match on these are equal even if their disk, handle, device or channel differ. This makes the
 * type fit as a key in hash-based collections.
 */
package app.net.bean;

import java.io.Serializable;

public class RecordBean implements Serializable {
	private int source;
	private int type;
	private int startTime;
	private int endTime;
	private String name;		//文件名
	private String showName;	//显示名
	private int length;
	private int planId;
	private int ssId;
	private String diskId;
	private int fileHandle;
	private String devId;
	private int channelNo;

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public void setDiskId(String diskId) {
		this.diskId = diskId;
	}

	public void setFileHandle(int fileHandle) {
		this.fileHandle = fileHandle;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public void setPlanId(int planId) {
		this.planId = planId;
	}

	public void setSource(int source) {
		this.source = source;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		// Uses an exact class match rather than instanceof, so an instance of any subclass never
		// equals a plain RecordBean.
		if (RecordBean.class != o.getClass())
			return false;

		RecordBean other = (RecordBean) o;
		if (endTime != other.endTime)
			return false;
		// The name test treats two null names as equal and a null versus non-null name as
		// different, without calling equals on null.
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		}else if (!name.equals(other.name)){
			return false;
		}
		if (source != other.source) {
			return false;
		}
		if (startTime != other.startTime) {
			return false;
		}
		return true;
	}

	public void setSsId(int ssId) {
		this.ssId = ssId;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int hashCode() {
		// Hashes exactly the four fields that equals compares, so equal records always get the
		// same hash. For example, endTime 10, a null name, source 2 and startTime 5 give 31+10=41,
		// then 1271, then 39403, then 1221498. Overflow wraps silently in int arithmetic.
		final int prime = 31;
		int result = 1;
		result = prime * result + endTime;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + source;
		result = prime * result + startTime;
		return result;
	}

	public void setChannelNo(int channelNo) {
		this.channelNo = channelNo;
	}

	@Override
	public String toString() {
		// Lists all thirteen fields, including the ones left out of equals, with string fields in
		// single quotes and null printed as null.
		return "RecordBean{" +
				"source=" + source +
				", type=" + type +
				", startTime=" + startTime +
				", endTime=" + endTime +
				", name='" + name + '\'' +
				", showName='" + showName + '\'' +
				", length=" + length +
				", planId=" + planId +
				", ssId=" + ssId +
				", diskId='" + diskId + '\'' +
				", fileHandle=" + fileHandle +
				", devId='" + devId + '\'' +
				", channelNo=" + channelNo +
				'}';
	}
}
