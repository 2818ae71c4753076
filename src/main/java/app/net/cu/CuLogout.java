/*
 * Builds a request with the operation name cuLogout; its setId discards the value.
 */
package app.net.cu;

import app.message.RequestPacket;

/**
 * 注销cu登陆
 */
public class CuLogout extends RequestPacket {

	public CuLogout() {
		super();
		setOperation("cuLogout");
	}

	public void setId(int id) {
	}

}
