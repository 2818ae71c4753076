/*
 * Has one setter for a state number, and that setter keeps nothing.
 */
package app.net.bean;

public class PlayStatus {

    public void setState(int state) {
    }
}
