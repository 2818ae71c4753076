/*
 * Offers setters for device and server address, port, session and token; none of them keeps its
 * value.
 */
package app.net.bean;

public class ConfigFlags {

    public void setDeviceIp(String deviceIp) {
    }

    public void setDevicePort(int devicePort) {
    }

    public void setIp(String ip) {
    }

    public void setPort(int port) {
    }

    public void setSession(int session) {
    }

    public void setToken(int token) {
    }
}
