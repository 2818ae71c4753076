package com.caldarel.uav.rtk;

import static org.junit.Assert.assertEquals;

import app.rtk.callback.RtkCallback;

import com.qxwz.sdk.core.CapInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class RtcmManagerTest {
    private final List<String> heard = new ArrayList<>();

    @Test
    public void theServiceAnswersTheGgaWithCorrections() {
        RtcmManager manager = RtcmManager.getInstance();
        manager.setListener(new RtkCallback() {
            @Override
            public void onStart(int client, int code) {
                heard.add("start " + client);
            }

            @Override
            public void onAuth(int client, List<CapInfo> caps) {
                heard.add("auth " + client + " " + caps);
            }

            @Override
            public void onData(int client, byte[] data) {
                // an RTCM 3 frame: preamble, length, message number in the first 12 bits
                heard.add("data " + (data[0] & 0xFF) + " " + (data.length - 6) + " "
                        + ((data[3] & 0xFF) << 4 | (data[4] & 0xFF) >> 4));
            }

            @Override
            public void onStatus(int status) {
            }
        });
        // the RTK switch of the common settings, then what the map service does on a good auth and start
        manager.init2();
        manager.startRtcm();
        manager.sendGga2();
        manager.stopRtcm();
        manager.sendGga2();
        assertEquals(List.of("auth 201 [CapInfo{capId=1}]", "start 101", "data 211 19 1005"), heard);
    }
}
