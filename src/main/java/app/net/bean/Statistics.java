package app.net.bean;

public class Statistics {

    public void setVersion(String version) {
    }

    public void setSessionKey(String sessionKey) {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setTime(int time) {
    }

    public void setExpires(int expires) {
    }

    /**
     * Starts at 0 until setId is called.
     */
    private int id;

    public int getId() {
        return id;
    }

    /**
     * Public as well as exposed through getSessionId, so it can be written without calling setSessionId.
     */
    public long sessionId;

    public long getSessionId() {
        return sessionId;
    }

}
