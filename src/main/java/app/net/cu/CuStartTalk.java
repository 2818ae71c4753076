/*
 * Builds a request with the operation name cuStartTalk; its channel and session setters store
 * nothing.
 */
package app.net.cu;

import app.message.RequestPacket;

public class CuStartTalk extends RequestPacket {

	public CuStartTalk() {
		super();
		setOperation("cuStartTalk");
	}

	public void setChannelNo(int channelNo) {
	}

	public void setSessionId(String sessionId) {
	}
}
