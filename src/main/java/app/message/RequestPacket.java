/*
 * Builds the text of an HTTP POST request for a packet. toString reads the runtime class's
 * declared fields through their public getters and joins them as name=value pairs for the body,
 * then puts a request line and headers in front. The counters and ids are static and shared by all
 * packets. Each new instance takes the next sequence number, and the sessionId and requestId set
 * at login appear in every request built after that.
 */
package app.message;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 请求包
 */
public class RequestPacket {

	private static long sequenceCounter = 0;
	private String unit = "OP_CLIENT";
	private String deviceId = "0";		//deviceId
	public static long sessionId;
	public static int requestId;
	private String contentType = "application/octet-stream";
	/**
	 * Assigned during construction, so instances are numbered 1, 2, 3 and so on in creation order.
	 * Because the increment is synchronized, two threads never get the same number.
	 */
	private long sequence = nextSequence();
	private String operation = "";			//请求类型

	//Data_Param
	//每次请求偏移一次
	public static synchronized long nextSequence() {
		return ++sequenceCounter;
	}
	
	private boolean bodyEnabled = false;

	private boolean isBodyEnabled() {
		return bodyEnabled;
	}
	
	public String getContentType() {
		return contentType;
	}
	
	protected void setOperation(String operation) {
		this.operation = operation;
	}
	
	public RequestPacket() { }
	
	public String getDeviceId() {
		return deviceId;
	}
	
	public String getOperation() {
		return operation;
	}
	
	public long getSequence() {
		return sequence;
	}

	@Override
	public String toString() {
		
		/**
		 * 第一步，获取参数
		 * 先判断包中是否有Json String，如果有就获取，如果没有就使用get解析对象成String
		 */
		int isBody = 0;
		
		StringBuilder sb = new StringBuilder();
		
		Class<? extends RequestPacket> cls = this.getClass();
		
		// getDeclaredFields returns only the fields the runtime class declares itself, not
		// inherited ones, and in no guaranteed order. Each field is read through a get-method
		// named after it, so a field with no public getter is skipped by the catch below.
		Field[] fields = cls.getDeclaredFields();
		
		// needAppend puts "&" only between pairs, which gives, for example,
		// "channelNo=3&sessionId=h" with no leading separator.
		boolean needAppend = false;
		
		for(int i = 0;i<fields.length;i++){
			
            String fieldName = fields[i].getName();
            
            String initialLetter = fieldName.substring(0, 1).toUpperCase();
            
            Method field_getmethod = null;
            
            String field_getmethod_str = "get" + initialLetter + fieldName.substring(1);
            
            // An xmlBody field ends the scan, and the body then comes from getXmlBody instead of
            // the pairs collected so far.
            if(fieldName.trim().equals("xmlBody")){
            	
            	isBody = 1;
            	
            	break;
            	
            }
            
            // A jsonStr field replaces everything collected so far with the result of getJsonStr
            // and ends the scan.
            if(fieldName.trim().equals("jsonStr")){
            	
            	try {
    				field_getmethod = cls.getMethod(field_getmethod_str);
    				
    				Object result_str = field_getmethod.invoke(this);
    				
    				sb = new StringBuilder();
    				
    				sb.append(result_str);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
            	
            	break;
            	
            }
            
            try {
            	
				field_getmethod = cls.getMethod(field_getmethod_str);
				
				Object result_str = field_getmethod.invoke(this);
				
				//判空
				if (result_str == null) {
					continue;
				}
				
				//判断是否是数组
				if (result_str.getClass().isArray()) {
					
					String[] result_array = (String[])result_str;
					
					for (int j = 0; j < result_array.length; ++j) {
						
						if (needAppend) {		//将参数拼接到sb中
							sb.append("&");
						}
						
						needAppend = true;
						
						sb.append(fieldName);
						sb.append("=");
						sb.append(result_array[j]);
					}
					
				} else {
					if (needAppend) {
						sb.append("&");
					}
					
					needAppend = true;
					
					sb.append(fieldName);
					sb.append("=");
					sb.append(result_str);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
            
        }
		
		/**
		 * 将参数拼接到Body中
		 */
		
		StringBuilder sb_body = sb;
		
		if(isBody == 1){
			
			try {
				
				sb_body = new StringBuilder();
				
				Field cu_xmlBody_field = cls.getDeclaredField("xmlBody");
	            
	            String xmlBody = cu_xmlBody_field.getName();
	            
	            String initialLetter = xmlBody.substring(0, 1).toUpperCase();
	            
	            String cu_text_method = "get" + initialLetter + xmlBody.substring(1);
	            
	            Method cu_text_method_method = cls.getMethod(cu_text_method);
	            
	            Object cu_request_body_str = cu_text_method_method.invoke(this);
	            
	            //拼接获取到的生成的body
	            
	            sb_body.append(cu_request_body_str);
	            
			} catch (Exception e) {
				e.printStackTrace();
				// If xmlBody cannot be read, the body falls back to the collected pairs.
				sb_body = sb;
			}
            
		}
		
		StringBuilder sb_content = new StringBuilder();
		
		/**
		 * 第二步，获取请求的Url
		 */
		String strUri = "http://:0/";		//0的位置为port
		
		StringBuilder sb_head = new StringBuilder();
		
		sb_head.append("POST ");
		sb_head.append(strUri);
		sb_head.append(getOperation());
		sb_head.append("?id=");
		sb_head.append(requestId);
		
		//Params
		if (isBodyEnabled()) {
			sb_head.append("&");
			sb_head.append(sb_body);
		}
		
		sb_head.append(" HTTP/1.1\r\n");
		        
		try {
			sb_head.append("Content-Length: ");
			// The length counts UTF-8 bytes, not characters, so a body of "名" counts 3.
			sb_head.append(sb_body.toString().getBytes("UTF-8").length);
			
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
			throw new RuntimeException(e);
			
		}
		sb_head.append("\r\n");
		sb_head.append("Content-Type: ");
		sb_head.append(getContentType());
		sb_head.append("\r\n");
		sb_head.append("Data_Param: ");
		sb_head.append("version=1.0.0.0");
		sb_head.append("&");
		sb_head.append("operation=");
		
		String put_operation = "";
		// Data_Param carries the operation without its query part, so "list?page=2" is sent as
		// "list".
		if (getOperation().contains("?")) {
			put_operation = getOperation().substring(0, getOperation().indexOf("?"));
			sb_head.append(put_operation);
		} else {
			sb_head.append(getOperation());
		}
		
		sb_head.append("&");
		sb_head.append("session=");
		sb_head.append(sessionId);
		sb_head.append("&");
		sb_head.append("sequence=");
		sb_head.append(getSequence());
		sb_head.append("&");
		sb_head.append("unit=");
		sb_head.append(unit);
		sb_head.append("&");
		sb_head.append("id=");
		sb_head.append(requestId);
		sb_head.append("&");
		sb_head.append("deviceId=");
		sb_head.append(getDeviceId());
		sb_head.append("\r\n");
		// The second CR LF is the blank line that ends the headers, and the body follows it
		// directly.
		sb_head.append("\r\n");
		
		sb_content.append(sb_head);
		
		sb_content.append(sb_body);			
		
		String strReturn = sb_content.toString();
		
		return strReturn;
		
	}

}
