/*
 * Holds one list of device groups, created empty and handed out by reference.
 */
package app.net.bean;

import java.util.ArrayList;
import java.util.List;

public class ChannelGroup {

	private List<DeviceGroup> devices = new ArrayList<>();

	public List<DeviceGroup> getDevices() {
		return devices;
	}
}
