/*
 * Builds a request with the operation name cuStopTalk; its channel and session setters store
 * nothing.
 */
package app.net.cu;

import app.message.RequestPacket;

public class CuStopTalk extends RequestPacket {

	public CuStopTalk() {
		super();
		setOperation("cuStopTalk");
	}

	public void setChannelNo(int channelNo) {
	}
	
	public void setSessionId(String sessionId) {
	}
}
