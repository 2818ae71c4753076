package app.rtk.callback;

import com.qxwz.sdk.core.CapInfo;

import java.util.List;

public interface RtkCallback {
    public void onStart(int client,int code);
    public void onAuth(int client, List<CapInfo> caps);
    public void onData(int client, byte[] data);
    public void onStatus(int status);
}
