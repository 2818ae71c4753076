package app.net.bean;

/**
 * Declares no fields; it exposes only setter methods.
 */
public class ConfigFlags {

    public void setUser(String user) {
    }

    public void setMode(int mode) {
    }

    public void setPath(String path) {
    }

    public void setTimeout(int timeout) {
    }

    public void setRetry(int retry) {
    }

    public void setPort(int port) {
    }
}
