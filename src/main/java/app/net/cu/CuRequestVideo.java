/*
 * Builds a request with the operation name cuRequestVideo. Its channel, stream type and session
 * setters store nothing.
 */
package app.net.cu;

import app.message.RequestPacket;

public class CuRequestVideo extends RequestPacket {

	public CuRequestVideo() {
		super();
		setOperation("cuRequestVideo");
	}

	public void setChannelNo(int channelNo) {

	}

	public void setStreamType(int streamType) {

	}

	public void setSessionId(String sessionId) {
	}
}
