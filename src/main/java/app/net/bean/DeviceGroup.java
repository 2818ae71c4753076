package app.net.bean;

import java.util.ArrayList;
import java.util.List;

public class DeviceGroup {

	private String name;

    public void setName(String name) {
		this.name = name;
	}

    public void setRemark(String remark) {
	}

	public void setLevel(int level) {
	}

    public void setAddress(String address) {
	}

    public void setTag(String tag) {
	}

	public String getName() {
		return name;
	}

	/**
	 * Created empty with the object and returned live, so callers add entries directly to it.
	 */
	private List<ChannelEntry> items = new ArrayList<>();

	public List<ChannelEntry> getItems() {
		return items;
	}
}
