package app.net.bean;

public class ChannelEntry {
	private String name;

    public void setId(String id) {
	}

	public void setNum(int num) {
		this.num = num;
	}

    public void setName(String name) {
		this.name = name;
	}

    public void setTitle(String title) {
	}

	public String getName() {
		return name;
	}


	/**
	 * Declared after its accessors; num stays 0 until setNum is called.
	 */
	private int num;

	public int getNum() {
		return num;
	}
}
