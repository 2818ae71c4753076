/*
 * Carries the settings for one connection: token, URL, session, audio type and bit depth, stream
 * type and sample rate. Each value has a plain setter and getter with no range check. Every int
 * starts at 0 and the URL at null until its setter runs. A caller that reads a value it never set
 * therefore gets 0 or null rather than an error.
 */
package app.net.bean;

public class ConnectParams {

    public void setToken(int token) {
        this.token = token;
    }

    /**
     * Fields sit after their setters, but they are still initialised before any method can run.
     */
    private int token;

    public void setUrl(String url) {
        this.url = url;
    }

    private String url;

    public void setSession(int session) {
        this.session = session;
    }

    private int session;

    public void setAudioType(int audioType) {
        this.audioType = audioType;
    }

    private int audioType;

    public void setAudioBits(int audioBits) {
        this.audioBits = audioBits;
    }

    private int audioBits;

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    private int streamType;

    public void setSampleRate(int sampleRate){

        this.sampleRate = sampleRate;
    }

    private int sampleRate;

    public int getToken() {
        return token;
    }

    public String getUrl() {
        return url;
    }

    public int getSession() {
        return session;
    }

    public int getAudioType() {
        return audioType;
    }

    public int getAudioBits() {
        return audioBits;
    }

    public int getStreamType() {
        return streamType;
    }

    public int getSampleRate() {
        return sampleRate;
    }

}
