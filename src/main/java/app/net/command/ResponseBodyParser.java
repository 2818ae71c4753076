package app.net.command;

import app.message.ParamBinder;
import app.net.bean.ChannelEntry;
import app.net.bean.ChannelGroup;
import app.net.bean.ConfigFlags;
import app.net.bean.ConnectParams;
import app.net.bean.ControlFlags;
import app.net.bean.DeviceGroup;
import app.net.bean.IdContainer;
import app.net.bean.PlayStatus;
import app.net.bean.RecordBean;
import app.net.bean.Statistics;
import app.net.bean.VideoBean;
import app.xml.XmlReader;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class ResponseBodyParser extends BaseParser{
	
	//视频请求解析
	private int parseVideoRequest(Response response, VideoBean video)
	  {
		XmlReader xmlDoc = parseDocument(response.body);
	    Element element = xmlDoc.getRoot();
	    video.setIp(getAttribute(element, "ip"));
	    video.setPort(getIntAttribute(element, "port"));
	    video.setSession(getIntAttribute(element, "session"));
	    video.setToken(getIntAttribute(element, "token"));
	    video.setUrl(getAttribute(element, "url"));
	    return 0;
	  }
	
	//登录解析
	private int parseLogin(Response response, Statistics login){
		XmlReader xmlDoc = parseDocument(response.body);
	    Element element = xmlDoc.getRoot();
	    login.setExpires(getIntAttribute(element, "expires"));//過期時間
	    login.setId(getIntAttribute(element, "id"));//登陆id
	    login.setSessionKey(getAttribute(element, "sessionkey"));
	    login.setTime(getIntAttribute(element, "time"));//时间
	    login.setVersion(getAttribute(element, "version"));//版本号
	    login.setSessionId(response.sessionId);//sessionId
	    return 0;
	  }
	
	//获取设备列表解析
	  private int parseDeviceList(Response response, ChannelGroup deviceList)
	  {
		  XmlReader xmlDoc = parseDocument(response.body);
	    Element element1 = xmlDoc.getRoot();
	    List<Element> arrayList = xmlDoc.findElements("Device", element1);
	    for (int i = 0; i < arrayList.size(); i++)
	    {
	      Element element2 = arrayList.get(i);
	      String deviceId = getAttribute(element2, "id");
	      Iterator<DeviceGroup> devices = deviceList.getDevices().iterator();
	      boolean flag = false;
	      //已存在相同id的设备则跳过
	      while (devices.hasNext())
	      {
	        if (devices.next().getId().equals(deviceId)) {
	          flag = true;
	          break;
	        }
	      }
	      if (flag)
	        continue;
	          DeviceGroup deviceGroup = new DeviceGroup();
	          deviceGroup.setTitle(getAttribute(element2, "title"));
	          deviceGroup.setId(deviceId);
	          deviceGroup.setTypeId(Integer.parseInt(getAttribute(element2, "typeid")));
	    	  //painting video and PTZ priority
	          int  channels = Math.max(0, getIntAttribute(element2, "channel"));
	          char[] painting_video = new char[channels];
	          char[] painting_ptz = new char[channels];
	          for (int k = 0; k < channels; k++){
	        	  painting_video[k] ='0';
	        	  painting_ptz[k] = '0';
	          }
	          String rights = getAttribute(element2, "rights");
	          String[] right = rights.split("\\$");
	          String[] tempEle;
	          for (int j = 0; j < right.length; j++) {

	        	  tempEle = right[j].split(":");
	        	  if (tempEle.length < 2) {
	        		  continue;
	        	  }
	        	  String[] channelStr = tempEle[1].split(",");

	        	  for (int b = 0; b < channelStr.length;b++) {
	        		  int chn = Integer.parseInt(channelStr[b]);
	        		  if (chn < 1 || chn > channels) {
	        			  continue;
	        		  }

		        	  String strType = tempEle[0];
		        	if (strType.equals("9001")) {
		        		painting_video[chn - 1] = '1';

		        	} else if (strType.equals("9004")) {
		        		painting_ptz[chn - 1] = '1';

		        	} else if (strType.equals("9002")) {
					}

	        	  }


	          }
	          deviceGroup.setVideoRights(String.valueOf(painting_video));
	          deviceGroup.setPtzRights(String.valueOf(painting_ptz));
	          deviceList.getDevices().add(deviceGroup);
	          for (Element element3 : xmlDoc.findElements("Channel", element2))
	          {
	            ChannelEntry channel = new ChannelEntry();
	            channel.setId(getAttribute(element3, "id")); //id
	            channel.setTitle(getAttribute(element3, "title")); //名字
	            channel.setNum(getIntAttribute(element3, "num")); //num
	            channel.setName(deviceGroup.getId()+"$"+(channel.getNum()-1)); //设备id$number
	            deviceGroup.getItems().add(channel);
	          }
	    }
	    return 0;
	  }
	
	//获取用户组件解析
	private int parseUserGroups(Response response, IdContainer groups)
	  {
		XmlReader xmlReader = parseDocument(response.body);
	    Element element1 = xmlReader.getRoot();
	    Iterator<Element> groupIds = xmlReader.findElements("groupid", element1).iterator();
	    while (true)
	    {
	      if (!groupIds.hasNext())
	        return 0;
	      Long groupId = getNodeValueAsLong(groupIds.next());
	      groups.getIds().add(groupId);
	    }
	  }

	//设备状态解析
	private int parseDeviceStatus(Response response, PlayStatus status)
	{
		XmlReader xmlDoc = parseDocument(response.body);
		Element root = xmlDoc.getRoot();
		status.setState(getIntAttribute(root, "status"));
		return 0;
	}
	//按时间回看解析
	int parseTimePlayback(Response response, ControlFlags playback)
	{

		XmlReader xmlDoc = parseDocument(response.body);
		Element root = xmlDoc.getRoot();
		playback.setUrl(getAttribute(root, "url"));
		playback.setSession(getIntAttribute(root, "session"));
		playback.setToken(getIntAttribute(root, "token"));
		int proto = -1;

		try {
			proto = getIntAttribute(root, "prot");
		} catch (Exception e) {
		}
		playback.setProtocol(proto);
		return 0;
	}
	int parseDeviceGrant(Response response, ConfigFlags flag) {
		  XmlReader xmlDoc = parseDocument(response.body);
		  Element root = xmlDoc.getRoot();
		  flag.setIp(getAttribute(root, "ip"));
		  flag.setPort(getIntAttribute(root, "port"));
		  flag.setToken(getIntAttribute(root, "token"));
		  flag.setSession(getIntAttribute(root, "session"));
		  flag.setDeviceIp(getAttribute(root, "devip"));
		  flag.setDevicePort(getIntAttribute(root, "devport"));
		  return 0;
	  }
	int parsePlayback(Response response, ControlFlags flag){
		XmlReader xmlDoc = parseDocument(response.body);
	    Element root = xmlDoc.getRoot();
	    flag.setUrl(getAttribute(root, "url"));
	    flag.setSession(getIntAttribute(root, "session"));
	    flag.setToken(getIntAttribute(root, "token"));
	    flag.setProtocol(getIntAttribute(root, "prot"));
	    return 0;
	  }
	/**查询录像信息，每条记录160字节**/
	private int parseRecords(Response response, List<RecordBean> recordList)
	{
		byte fileArray[] = response.rawBody;
		int length = fileArray.length;
		if(length > 0){
			int recordBeanSum = length/160;
			for(int i=0;i<recordBeanSum;i++){
				byte[] recordSlice = new byte[160];
				System.arraycopy(fileArray, i*160, recordSlice, 0, 160);
				RecordBean record = new RecordBean();
				record.setSource((int)recordSlice[0]);
				record.setType((int)recordSlice[1]);
				record.setStartTime(readLittleEndianInt(recordSlice, 4));
				record.setEndTime(readLittleEndianInt(recordSlice, 8));
				record.setName(readGbkString(recordSlice, 12, 64));
				record.setLength(readLittleEndianInt(recordSlice, 76));
				record.setPlanId(readLittleEndianInt(recordSlice, 80));
				record.setSsId(readLittleEndianInt(recordSlice, 84));
				record.setDiskId(readGbkString(recordSlice, 88, 32));
				record.setFileHandle(readLittleEndianInt(recordSlice, 120));
				record.setDevId(readGbkString(recordSlice, 124, 32));
				record.setChannelNo(readLittleEndianInt(recordSlice, 156));
				recordList.add(record);// 添加到结果集中
			}

		}
		return 0;
	}
	private int  readLittleEndianInt(byte[] buffer,int offset){
		int b0 = buffer[offset+0] & 0xff;
		int b1 = buffer[offset+1] & 0xff;
		int b2 = buffer[offset+2] & 0xff;
		int b3 = buffer[offset+3] & 0xff;
		return (b3 <<24) | (b2 << 16) | (b1 << 8) | b0 ;
	}
	private String readGbkString(byte[] buffer,int offset,int len){
		  String str = "";
		  try {
		   str = new String(buffer, offset,len, "GBK");
		  } catch (Exception e) {
		  }
		  return str.trim(); // 需要去掉\u0000
	}
	private int parseTalkInfo(Response response, ConnectParams talk)
	{
		XmlReader xmlDoc = parseDocument(response.body);
		Element root = xmlDoc.getRoot();
		talk.setAudioType(getIntAttribute(root, "autiotype"));
		talk.setAudioBits(getIntAttribute(root, "audiobit"));
		talk.setSession(getIntAttribute(root, "session"));
		talk.setToken(getIntAttribute(root, "token"));
		talk.setUrl(getAttribute(root, "url"));
		talk.setSampleRate(getIntAttribute(root, "auSampleRate"));
		try {
			talk.setStreamType(getIntAttribute(root, "streamtype"));
		} catch (Exception e) {
			
		}
		return 0;
	}
	
	//基本操作后调用
		private  int  fillBasicResult(Response response, ParamBinder param){
			param.setText(response.operation);
			param.bindQuery(response.body);
			return 0;
		}
	
	public static ResponseBodyParser instance;
	
	public static ResponseBodyParser getInstance(){
		if(instance == null){
			instance = new ResponseBodyParser();
		}
		return instance;
	}
	public int dispatch(Response response, Object tobj){
		String operation = response.operation;
		if(operation.equals("cuLogin")){
			this.parseLogin(response, (Statistics)tobj);
		}else if(operation.equals("cuGetUserGroups")){
			this.parseUserGroups(response, (IdContainer)tobj);
		}else if(operation.equals("cuGetFile")){
			this.parseDeviceList(response, (ChannelGroup)tobj);
		}else if(operation.equals("cuGetDeviceStatus")){
			this.parseDeviceStatus(response, (PlayStatus)tobj);
		}else if(operation.equals("cuRequestVideo")){//请求视频返回
			this.parseVideoRequest(response, (VideoBean)tobj);
		}else if(operation.equals("cuQueryRecord")){//查询录像
			this.parseRecords(response, (List<RecordBean>)tobj);
		}else if (operation.equals("cuStartPlayBack")){
			this.parsePlayback(response, (ControlFlags)tobj);
		}else if (operation.equals("cuStartTimePlayback")){
			this.parseTimePlayback(response, (ControlFlags)tobj);
		}else if (operation.equals("cuDeviceGrant")){
			this.parseDeviceGrant(response,(ConfigFlags)tobj);
		}else if(operation.equals("cuFunMessage") || operation.equals("cuDeviceStatus")){
			this.fillBasicResult(response, (ParamBinder)tobj);
		}else if(operation.equals("cuStartTalk")){
			this.parseTalkInfo(response, (ConnectParams)tobj);//根据不同的返回进行解析
		}
		return 0;
	}
	
}
