/*
 * Starts and stops talk through player; startTalk tries each "|"-separated path in order with the
 * same audio settings, returns at the first 0, otherwise returns the last path's code.
 */
package app.media.player;

import com.example.df.ndktest.player;

public class TalkController  {

	public int startTalk(String path,int sampleRate,int channelConfig,int audioFormat,int codec,int minBufferSize){
		String[] paths = path.split("\\|");
		int result = -1;
		for(String talkPath : paths){
			player.ensureLoaded();
			result = player.startTalk(talkPath, sampleRate, channelConfig, audioFormat, codec, minBufferSize);
			if(result == 0){
				break;
			}
		}
		return result;
	}
	public int stopTalk(){
		player.ensureLoaded();
		return player.stopTalk();
	}
}
