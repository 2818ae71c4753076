package com.caldarel.uav.tools;

import cloud.CloudServer;

/** The firmware that the update tests' cloud stand-in offers for the vehicle's board: V1.2.0 of ENGINEC, 1000 bytes. */
public final class Firmware {
    public static final byte[] FIRMWARE = new byte[1000];

    static {
        for (int i = 0; i < FIRMWARE.length; i++) {
            // Each byte is i x 7 cut to 8 bits. For example, i = 40 gives 280, which is stored as
            // 24, so a transfer can be compared byte by byte.
            FIRMWARE[i] = (byte) (i * 7);
        }
    }

    private Firmware() {
    }

    /** The cloud stand-in's settings, offering it. */
    public static void offer(CloudServer.Settings settings) {
        settings.releases.put("ENGINEC", new CloudServer.Release("V1.2.0", FIRMWARE, false));
    }
}
