/*
 * Turns each session operation into a request packet (CuLogin, CuStopTalk and so on) and sends it
 * through app.net.command.RequestSender, a class of the same name that is reached by its full
 * name. Login and logout keep RequestPacket's shared requestId and sessionId in step with the
 * session. Requests that expect a response go through dispatch, which turns a success code into 0
 * and passes any other code on.
 */
package app.request;

import android.util.Log;

import app.message.RequestPacket;
import app.net.bean.ConnectParams;
import app.net.bean.Statistics;
import app.net.bean.VideoBean;
import app.net.command.ResponseListener;
import app.net.command.SessionManager;
import app.net.command.SocketClient;
import app.net.cu.CuLogin;
import app.net.cu.CuLogout;
import app.net.cu.CuRequestVideo;
import app.net.cu.CuStartTalk;
import app.net.cu.CuStopTalk;
import app.net.cu.CuStopVideo;

public class RequestSender {

	public static int stopVideo(int channelNo, Long portID) {  // channelNo
		
		CuStopVideo stopVideo = new CuStopVideo();
		stopVideo.setChannelNo(channelNo);
		return app.net.command.RequestSender.getInstance().send(portID, stopVideo);

	}
	
	public static int logout(Long portID) {
		
		// Logout needs a held login id; with none it returns -1 without sending. Only a successful
		// logout clears both shared ids.
		if (RequestPacket.requestId > 0) {
			
			CuLogout logout = new CuLogout();
			logout.setId(RequestPacket.requestId);
			
			int result = dispatch(portID, null, logout);
			
			if (result == 0) {
				
				RequestPacket.requestId = 0;
				RequestPacket.sessionId = 0;
			}
			
			return result;
			
		}
		
		return -1;
	}
	
	public static int login(Long portID,
			Statistics statistics, String password, String userName) {
		
		CuLogin login = new CuLogin();
		login.setPassword(password);
		login.setUsername(userName);
		
		int result = dispatch(portID, statistics, login);
		
		if (result == 0) {
			
			// These static ids are written into the request line and Data_Param header of every
			// packet built later.
			RequestPacket.requestId = statistics.getId();
			RequestPacket.sessionId = statistics.getSessionId();
			
		}
		
		return result;
	}
	
	public static int startTalk(Long portID, ConnectParams params, String handle, int connType) {
		
		CuStartTalk startTalk = new CuStartTalk();
		startTalk.setSessionId(handle);
		startTalk.setChannelNo(connType);
		
		int result = dispatch(portID, params, startTalk);
		
		return result;
	}
	
	public static int requestVideo(Long portID, VideoBean video, String handle, int nonRealTime, int connType) {
		
		CuRequestVideo videoRequest = new CuRequestVideo();
		Log.d("DevSDK", handle + "");
		videoRequest.setSessionId(handle);
		videoRequest.setChannelNo(connType);
		videoRequest.setStreamType(nonRealTime);
		
		int result = dispatch(portID, video, videoRequest);
		
		return result;
		
	}
	
	private static int dispatch(Long portID, Object request, RequestPacket packet) {
		
		int ret = -1;
		
		ret = app.net.command.RequestSender.getInstance().sendWithResponse(portID, request, packet);
		// Any value from 200 to 300 inclusive counts as success and becomes 0. Other values, such
		// as 404 or -1, are returned unchanged, so callers test for 0.
		if(ret<200||ret>300) {
			return ret;
		}else {
			return 0;
		}
		
	}
	
	public static int stopTalk(Long portID, String handle, int state) {
		CuStopTalk stopTalk = new CuStopTalk();
		stopTalk.setSessionId(handle);
		stopTalk.setChannelNo(state);
		
		// stopTalk and stopVideo use send instead of dispatch, so their result is returned without
		// mapping.
		return app.net.command.RequestSender.getInstance().send(portID, stopTalk);
		
	}
	
	public static boolean connect(Long portID, String ip, int port, ResponseListener callback) {
		
		SocketClient client = new SocketClient(portID, ip, port, callback);
		
		// The client is started and registered with SessionManager only after a successful
		// connect; if connecting fails, nothing is kept.
		boolean breturn = client.tryConnect();
		
		if (breturn) {
			client.start();
			
			SessionManager.getInstance().register(portID, client);
		}
		
		return breturn;
		
	}

}
