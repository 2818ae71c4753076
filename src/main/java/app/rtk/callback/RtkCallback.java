/*
 * Callbacks for a positioning session: start result, authorization with capabilities, capability
 * data and status.
 */
package app.rtk.callback;

import com.qxwz.sdk.core.CapInfo;

import java.util.List;

public interface RtkCallback {
    public void onStart(int code, int cap);
    public void onAuth(int code, List<CapInfo> caps);
    public void onData(int cap, byte[] data);
    public void onStatus(int status);
}
