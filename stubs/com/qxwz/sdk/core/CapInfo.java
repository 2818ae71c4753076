// Stand-in for the Qianxun (qxwz) RTCM SDK's capability info (the SDK is not served).
package com.qxwz.sdk.core;

public class CapInfo {
    private final int capId;

    CapInfo(int capId) {
        this.capId = capId;
    }

    @Override
    public String toString() {
        return "CapInfo{capId=" + capId + "}";
    }
}
