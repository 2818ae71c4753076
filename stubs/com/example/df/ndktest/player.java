// Stand-in for the IP camera's native player library (JNI, not served): one port per player; a net
// play opens the camera's stream URL over HTTP and holds it until stopped, talk likewise holds the
// camera's talk URL. Nothing is decoded or drawn: a plain stand-in of the device's player.
package com.example.df.ndktest;

import android.view.Surface;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class player {
    private static int lastPort;
    private static final Map<Integer, HttpURLConnection> streams = new HashMap<>();
    private static final Set<Integer> audio = new HashSet<>();
    private static HttpURLConnection talk;

    /** The native library is part of this class here: nothing to load. */
    public static void ensureLoaded() {
    }

    public static synchronized int getPort() {
        return ++lastPort;
    }

    public static int getVersion() {
        return 1;
    }

    public static synchronized int startNetPlay(int port, String url, int buffer) {
        HttpURLConnection stream = open(url);
        if (stream == null) {
            return -1;
        }
        stopNetPlay(port);
        streams.put(port, stream);
        return 0;
    }

    /** Renders the port's stream: possible once it is open. */
    public static synchronized int play(int port, Surface surface) {
        return streams.containsKey(port) ? 0 : -1;
    }

    public static synchronized int stopNetPlay(int port) {
        audio.remove(port);
        HttpURLConnection stream = streams.remove(port);
        if (stream == null) {
            return -1;
        }
        stream.disconnect();
        return 0;
    }

    /** The sound of the port's stream: only while it plays. */
    public static synchronized int startAudio(int port) {
        return streams.containsKey(port) && audio.add(port) ? 0 : -1;
    }

    public static synchronized int stopAudio(int port) {
        return audio.remove(port) ? 0 : -1;
    }

    public static synchronized int startTalk(String url, int sampleRate, int channelConfig, int audioFormat,
            int codec, int minBufferSize) {
        HttpURLConnection channel = open(url);
        if (channel == null) {
            return -1;
        }
        stopTalk();
        talk = channel;
        return 0;
    }

    public static synchronized int stopTalk() {
        if (talk == null) {
            return -1;
        }
        talk.disconnect();
        talk = null;
        return 0;
    }

    /** Stops every stream and the talk. */
    public static synchronized int release() {
        for (Integer port : new HashSet<>(streams.keySet())) {
            stopNetPlay(port);
        }
        stopTalk();
        return 0;
    }

    /** The connection once the camera answers 200, else null. */
    private static HttpURLConnection open(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() == 200) {
                return connection;
            }
            connection.disconnect();
        } catch (IOException e) {
            // unreachable or refused: no stream
        }
        return null;
    }
}
