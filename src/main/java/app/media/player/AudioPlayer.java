/*
 * Wraps player's audio calls around one port, fetched from player.getPort() once in the
 * constructor and never changed afterwards. Every instance method passes that port, and every call
 * into player except getVersion is preceded by player.ensureLoaded().
 */
package app.media.player;

import com.example.df.ndktest.player;

public class AudioPlayer{
    private int port;

    public AudioPlayer(){
        player.ensureLoaded();
        this.setPort(player.getPort());
    }

    private void setPort(int port) {
        this.port = port;
    }
    
    public static int getPlayerVersion(){
        return player.getVersion();
    }

    // 退出前释放播放库占用的全部通道
    public static int release(){
        player.ensureLoaded();
        return player.release();
    }

    public int getPort() {
        return port;
    }

    public int startAudio(){
        player.ensureLoaded();
        return player.startAudio(port);
    }

    public int stopAudio(){
        player.ensureLoaded();
        return player.stopAudio(port);
    }
}
