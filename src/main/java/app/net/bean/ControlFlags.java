package app.net.bean;

/**
 * Declares no fields of its own.
 */
public class ControlFlags {

    public void setDirection(int direction) {
    }

    public void setSpeed(int speed) {
    }

    public void setPreset(int preset) {
    }

    public void setToken(String token) {
    }
}
