package app.net.command;

import app.message.RequestPacket;

/**请求发送类
 * 
 *
 */
public class RequestSender {
	
	private static RequestSender instance;
	
	public static RequestSender getInstance(){
		if(instance == null){
			instance = new RequestSender();
		}
		return instance;
	}
	/**
	 * 发送请求，首先封装一个Response对象，
	 * 将sequence和operation通过入参的RequestPacket获得，
	 * 将RequestPacket做为封装对象的payload成员，
	 * 调用SessionManager.waitForResponse方法，超时为0
	 * @param session
	 * @param packet
	 * @return
	 */
	public int send(Long session,RequestPacket packet){
		Response response = new Response();
		response.operation = packet.getOperation();
		response.payload = packet;
		response.sequence = packet.getSequence();
		return SessionManager.getInstance().waitForResponse(session, response, 0);
	}
	/**
	 * 发送请求并等待返回（超时10000），
	 * 返回状态正常且有内容时，解析结果填入result
	 * @param session
	 * @param result
	 * @param packet
	 * @return
	 */
	public int sendWithResponse(Long session,Object result,RequestPacket packet){
		Response response = new Response();
		response.operation = packet.getOperation();
		response.payload = packet;
		response.sequence = packet.getSequence();
		// A non-zero status means the send or wait failed; the response is left unparsed and that
		// code is returned instead.
		int status = SessionManager.getInstance().waitForResponse(session, response, 10000);
		if(status != 0){
			return status;
		}
		synchronized (response) {
		// Bodies with status 200–300 or 4xx are parsed, so error replies still fill result; 5xx or
		// empty bodies leave it untouched.
		if(((response.status >= 200 && response.status <= 300)||(response.status >=400 && response.status < 500))&&
				response.body!=null && !response.body.equals("")){
			ResponseBodyParser.getInstance().dispatch(response, result);
		}
		}
		// Returns the reply status, not the parser's result.
		return response.status;
	}
}
