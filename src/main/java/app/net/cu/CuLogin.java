/*
 * Builds a request whose constructor sets the operation name to cuLogin. It carries a username and
 * password through plain accessors, and both stay null until set.
 */
package app.net.cu;

import app.message.RequestPacket;

/**
 * 登陆cu设备
 */
public class CuLogin extends RequestPacket {

	public CuLogin() {
		super();
		setOperation("cuLogin");
	}

	private String username;
	private String password;

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
}
