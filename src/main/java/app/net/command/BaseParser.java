/*
 * Helpers for subclasses that read server responses as XML, plus a static builder for the
 * heartbeat request text, which takes the session and request ids from RequestPacket.
 */
package app.net.command;

import app.message.RequestPacket;
import app.xml.XmlReader;

import java.io.ByteArrayInputStream;

import org.w3c.dom.Element;

public class BaseParser {
	protected int  getIntAttribute(Element element,String name){
		// Throws NumberFormatException unless the attribute holds a decimal integer.
		return Integer.valueOf(element.getAttribute(name));
	}
	protected XmlReader parseDocument(String xml){
		XmlReader doc = null;
		try {
			xml = xml.trim();
			ByteArrayInputStream stream = null;
			// Any exception here is printed and swallowed, so the method returns null, which
			// callers must handle.
			stream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			doc = new XmlReader(stream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return doc;
	}
	protected Long getNodeValueAsLong(Element element){
		return Long.valueOf(element.getFirstChild().getNodeValue());
	}
	protected String getAttribute(Element element,String name){
		return element.getAttribute(name);
	}
	
	/**
	 * 获取心跳请求
	 */
	public static String buildHeartbeatRequest(){
		StringBuilder sb = new StringBuilder();
		String dataParams = "Data_Param: version=1.0.0.0&operation=cuHeartbeat&session="+RequestPacket.sessionId;
		String bodyParams = "&sequence=0&unit=OP_CLIENT&id="+RequestPacket.requestId+"&deviceId=0";
		String body = "id=0&expires=0";
		sb.append("POST http://:0/cuHeartbeat HTTP/1.1\r\n");
		// Counts characters; with this ASCII body that equals its 14 bytes.
		sb.append("Content-Length: "+body.length()+"\r\n");
		sb.append("Content-Type: application/octet-stream\r\n");
		sb.append(dataParams);
		// The header block's closing blank line follows bodyParams, which continues the Data_Param
		// header line.
		sb.append(bodyParams+"\r\n\r\n");
		sb.append(body);
		return sb.toString();
	}
}
