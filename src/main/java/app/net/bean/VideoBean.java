/*
 * Holds the endpoint and session data for one video stream: ip, port, session, token and URL.
 * Session, token and URL have getters. Ip and port can only be read back through toString.
 */
package app.net.bean;

public class VideoBean {
	private String ip;
	private int port;
	private int session;
	private int token;
	private String url;

	public int getSession() {
		return session;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getToken() {
		return token;
	}

	public void setSession(int session) {
		this.session = session;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setToken(int token) {
		this.token = token;
	}

	/**
	 * Prints every field, with string values in single quotes.
	 */
	@Override
	public String toString() {
		return "VideoBean{" +
				"ip='" + ip + '\'' +
				", port=" + port +
				", session=" + session +
				", token=" + token +
				", url='" + url + '\'' +
				'}';
	}
}
