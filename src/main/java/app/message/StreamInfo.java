/*
 * Converts this object to JSON text with fastjson's default bean serialisation.
 */
package app.message;

import com.alibaba.fastjson.JSON;

/**
 * 实时视频请求的句柄，以JSON文本交给RequestManager.requestVideo
 */
public class StreamInfo {

	public String toJson() {
		return JSON.toJSONString(this);
	}

}
