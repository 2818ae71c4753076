package app.net.bean;

public class ChannelEntry {
	private String name;

    public void setCode(String code) {
	}

	public void setStatus(int status) {
		this.status = status;
	}

    public void setName(String name) {
		this.name = name;
	}

    public void setLabel(String label) {
	}

	public String getName() {
		return name;
	}


	/**
	 * Declared after its accessors; status stays 0 until setStatus is called.
	 */
	private int status;

	public int getStatus() {
		return status;
	}
}
