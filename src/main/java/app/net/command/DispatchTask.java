/*
 * Runnable that turns one server-pushed Response into a ParamBinder and hands it to the listener.
 * cuFunMessage and cuDeviceStatus bodies are filled through ResponseBodyParser.dispatch, while
 * serverDisconnect gets only its text. Other operations, or a null callback, deliver nothing.
 */
package app.net.command;

import app.message.ParamBinder;
import app.net.cu.CuServerDisconnect;
import app.net.cu.CuNotify;
import app.net.cu.CuDeviceStatus;

public class DispatchTask implements Runnable {
	private ResponseListener  callback;
	private Response request;
	/*
	 * 将服务器端发送过来的消息封装为对应的对象，
	 * 并通过callback回调给上层
	 * */
	DispatchTask(ResponseListener callback,Response response){
		this.callback = callback;
		this.request = response;
	}

	@Override
	public void run() {
		if(callback != null){
			ParamBinder param = null;
			// Requires a non-null operation.
			if(request.operation.equals("cuFunMessage")){//服务器端推送的消息
				param = new CuNotify();
				ResponseBodyParser.getInstance().dispatch(request,param);
			}else if(request.operation.equals("cuDeviceStatus")){//设备状态
				param = new CuDeviceStatus();
				ResponseBodyParser.getInstance().dispatch(request,param);
			}else if(request.operation.equals("serverDisconnect")){//与服务器断开
				param = new CuServerDisconnect();
				param.setText("serverDisconnect");
			}else{
				return;
			}
			this.callback.onResponse(param);
		}
	}

}
