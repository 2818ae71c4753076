package app.net.cu;

import app.message.RequestPacket;

/**
 * 登陆cu设备
 */
public class CuLogin extends RequestPacket {

	public CuLogin() {
		super();
		// Fixes the operation name for every instance; the other requests here do the same.
		setOperation("cuLogin");
	}

	public void setUsername(String username) {
	}

	public void setPassword(String password) {
	}
	
}
