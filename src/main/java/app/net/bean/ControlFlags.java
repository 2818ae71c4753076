/*
 * Offers token, protocol, session and URL setters; none of them stores its value.
 */
package app.net.bean;

public class ControlFlags {

    public void setToken(int token) {
    }

    public void setProtocol(int protocol) {
    }

    public void setSession(int session) {
    }

    public void setUrl(String url) {
    }
}
