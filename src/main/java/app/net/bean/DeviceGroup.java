/*
 * Groups channel entries under one device id. Of the setters, only setId keeps its value.
 */
package app.net.bean;

import java.util.ArrayList;
import java.util.List;

public class DeviceGroup {

	private String id;

    public void setId(String id) {
		this.id = id;
	}

    public void setPtzRights(String ptzRights) {
	}

	public void setTypeId(int typeId) {
	}

    public void setTitle(String title) {
	}

    public void setVideoRights(String videoRights) {
	}

	public String getId() {
		return id;
	}

	/**
	 * Created empty with the object and returned by reference, so callers fill it in place.
	 */
	private List<ChannelEntry> items = new ArrayList<>();

	public List<ChannelEntry> getItems() {
		return items;
	}
}
