/*
 * Gives one shared entry point for session requests. login opens a socket client through
 * RequestSender.connect with the stored callback and then sends the login. logout sends the logout
 * request and then removes the client from SessionManager. Talk and video calls are forwarded to
 * RequestSender, and on success their url strings are rewritten to carry a token query parameter.
 */
package app.request;

import app.net.bean.ConnectParams;
import app.net.bean.Statistics;
import app.net.bean.VideoBean;
import app.net.command.ResponseListener;
import app.net.command.SessionManager;

public class RequestManager {

    private static RequestManager instance = null;

    private RequestManager(){}

    private ResponseListener callback = null;
	
    /**
     * The instance is created, and init run, on the first call only; every later call returns the
     * same object.
     */
    public static RequestManager getInstance() {
		
		if (instance == null) {
			instance = new RequestManager();
			instance.init();
		}
		
		return instance;
		
	}
    
    private int init() {
    	
    	return 0;
    }
    
	private int sendStartTalk(Long portID, ConnectParams params, String handle, int connType) {
		return RequestSender.startTalk(portID, params, handle, connType);
	}
	
	private int sendRequestVideo(Long portID, VideoBean video, String handle, int nonRealTime, int connType) {
		return RequestSender.requestVideo(portID, video, handle, nonRealTime, connType);
	}
    
    public  int stopVideo(int channelNo,Long portID) {
		return RequestSender.stopVideo(channelNo, portID);
    }
    
	/**
	 * The callback is read only by login, where it is handed to the new connection, so setting it
	 * afterwards does not change an existing connection's listener.
	 */
	public int setCallback(ResponseListener callback) {
		
		this.callback = callback;
		
		return 0;
	}
	
	public int logout(Long portID) {

		int result = RequestSender.logout(portID);
		// The client is unregistered whatever logout returns, including -1 when no login id is
		// held.
		SessionManager.getInstance().unregister(portID);
		
		return result;
	}
	
	public int startTalk(Long portID, ConnectParams params, String handle, int mctype) {
		
		int result = sendStartTalk(portID, params, handle, mctype);
		
		if (result == 0) {
			
			String address = params.getUrl();
			String strParam = "token";
			// Each "|"-separated address gets the token appended, so url "a|b" with token t
			// becomes "a?token=t|b?token=t". String.split drops trailing empty parts, so "a|"
			// becomes just "a?token=t".
			String[] address_array = address.split("\\|");
			for(int i = 0;i<address_array.length;i++){
	        	address_array[i] = address_array[i]+"?"+strParam+"="+params.getToken();
	        }
			String strRealAddress = "";
			for(int i = 0;i<address_array.length;i++){
				if(i==0){
					strRealAddress = strRealAddress+address_array[i];
				}else{
					strRealAddress = strRealAddress+"|"+address_array[i];
				}
			}
			
			params.setUrl(strRealAddress);
		}
		
		return result;
	}
	
	/**
	 * Same rewrite as startTalk, but applied to the video url with the video's token. The url
	 * is only replaced when the request returned 0.
	 */
	public int requestVideo(Long portID, VideoBean video, String handle, int nonRealTime, int connType) {
		
		int result = sendRequestVideo(portID, video, handle, nonRealTime, connType);
		
		if (result == 0) {
			
			String play_address_str = "";
			String strParam = "token";
			String play_address = video.getUrl();
	        String[] play_array_addr = play_address.split("\\|");
	        for(int i = 0;i<play_array_addr.length;i++){
	        	play_array_addr[i] = play_array_addr[i]+"?"+strParam+"="+video.getToken();
	        }
	        for(int i = 0;i<play_array_addr.length;i++){
	        	if(i==0){
	        		play_address_str = play_address_str+play_array_addr[i];
	        	}else{
	        		play_address_str = play_address_str+"|"+play_array_addr[i];
	        	}
	        }
	        if(play_address_str!=null&&play_address_str!=""){
	        	video.setUrl(play_address_str);
	        }
			
		}
		
		return result;
	}
	
    public int stopTalk(Long portID, String handle, int state) {
    	
    	return RequestSender.stopTalk(portID, handle, state);
    }
    
    public int login(Long portID, String  ip, int port, String password, String userName) {
    	
    	boolean result = RequestSender.connect(portID, ip, port, callback);
    	
    	if (result) {
    		
			Statistics statistics = new Statistics();
			
    		// RequestSender.login reads the id and session id from this Statistics object after a
    		// successful request.
    		return RequestSender.login(portID, statistics, password, userName);
    		
    	}
    	
    	// -1 here means the socket connection failed, so no login request was sent.
    	return -1;
    }
}
