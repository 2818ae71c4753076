// Stand-in for the Qianxun (qxwz) RTCM SDK's callback interface (the SDK is not served).
package com.qxwz.sdk.core;

import java.util.List;

public interface IRtcmSDKCallback {
    void onAuth(int code, List<CapInfo> caps);

    void onStart(int code, int cap);

    void onStatus(int status);

    void onData(int cap, byte[] data);
}
