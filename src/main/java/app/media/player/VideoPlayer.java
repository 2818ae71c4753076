/*
 * Adds video playback to AudioPlayer on the inherited port: startPlay opens the first
 * "|"-separated URL that startNetPlay accepts, then attaches the SurfaceView's surface.
 */
package app.media.player;

import android.util.Log;
import android.view.SurfaceView;

import com.example.df.ndktest.player;

public class VideoPlayer extends  AudioPlayer{

	public VideoPlayer(){
		super();
	}

	public  int startPlay(SurfaceView surface,String urls,int buffer){
		int result = -1;
		int retry = 0;
	
		String[] list = urls.split("\\|");
		for(String url : list){
			player.ensureLoaded();
			result = player.startNetPlay(this.getPort(), url, buffer);
			Log.e("PlayerLog", "play:port "+this.getPort());
			if(result == 0){// 成功退出
				break;
			}
		}
		// Runs even when every URL failed; retries play every 200 ms, so 11 attempts in all before
		// returning the last failing code, and an interrupt only skips that wait.
		while(true){
			player.ensureLoaded();
			result = player.play(this.getPort(),surface.getHolder().getSurface());
			if(result == 0){
				break;//成功退出
			}
			if(retry < 10){
				try {
					Thread.sleep(200);
				}catch (InterruptedException e) {
					e.printStackTrace();
				}
				retry ++;
			}else{
				return result;
			}
		}
		return result;
	}
	public int stopPlay(){
		player.ensureLoaded();
		return player.stopNetPlay(this.getPort());
	}

}
