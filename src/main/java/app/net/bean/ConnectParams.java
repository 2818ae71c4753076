package app.net.bean;

/**
 * Plain holder; every field is 0 or null until its setter runs.
 */
public class ConnectParams {

    /**
     * Setters store values as given, with no range or null check.
     */
    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    private int sessionId;

    public void setAddress(String address) {
        this.address = address;
    }

    private String address;

    public void setPort(int port) {
        this.port = port;
    }

    private int port;

    public void setChannel(int channel) {
        this.channel = channel;
    }

    private int channel;

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    private int speed;

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    private int timeout;

    /**
     * Any int is accepted, including negatives.
     */
    public void setVolume(int volume){

        this.volume = volume;
    }

    private int volume;

    public int getSessionId() {
        return sessionId;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public int getChannel() {
        return channel;
    }

    public int getSpeed() {
        return speed;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getVolume() {
        return volume;
    }

}
