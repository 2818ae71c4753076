/*
 * Builds a request with the operation name cuStopVideo; setChannelNo stores nothing.
 */
package app.net.cu;

import app.message.RequestPacket;

public class CuStopVideo extends RequestPacket {

	public CuStopVideo() {
		super();
		setOperation("cuStopVideo");
	}

	public void setChannelNo(int channelNo) {
	}

}
