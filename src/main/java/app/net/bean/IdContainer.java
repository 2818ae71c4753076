/*
 * Wraps one mutable list of Long ids, created empty and returned by reference.
 */
package app.net.bean;

import java.util.ArrayList;
import java.util.List;

public class IdContainer {

	private List<Long> ids = new ArrayList<>();

	public List<Long> getIds() {
		return ids;
	}

}
