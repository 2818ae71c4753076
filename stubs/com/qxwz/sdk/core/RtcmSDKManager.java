// Stand-in for the Qianxun (qxwz) RTCM SDK (not served), a small replacement of its correction service: it refuses
// an account with an empty key or secret (auth 202, else 201 with the RTCM capability), starts only after a good
// auth (101, else 102), and once started answers each GGA sent with an RTCM 3 station message (1005) holding that
// position in ECEF, framed with its CRC-24Q.
package com.qxwz.sdk.core;

import app.sdk.client.AccountInfo;
import app.sdk.client.RtcmClient;

import java.util.Collections;

public class RtcmSDKManager {
    public static final int CAP_RTCM = 1;

    private static final RtcmSDKManager instance = new RtcmSDKManager();

    private RtcmClient client;
    private volatile boolean authorized;
    private volatile int startedCap = -1;

    public static RtcmSDKManager getInstance() {
        return instance;
    }

    public void init(RtcmClient client) {
        this.client = client;
        authorized = false;
        startedCap = -1;
    }

    public void auth() {
        AccountInfo account = client.getAccount();
        // Only checks that the key and secret are set; the real SDK checks the account with its
        // service.
        authorized = !isEmpty(account.getKey()) && !isEmpty(account.getSecret());
        client.getCallback().onAuth(authorized ? 201 : 202,
                authorized ? Collections.singletonList(new CapInfo(CAP_RTCM)) : Collections.<CapInfo>emptyList());
    }

    public void start(int cap) {
        startedCap = authorized && cap == CAP_RTCM ? cap : -1;
        client.getCallback().onStart(startedCap == cap ? 101 : 102, cap);
    }

    public void stop(int cap) {
        if (startedCap == cap) {
            startedCap = -1;
        }
    }

    public void sendGga(String gga) {
        String[] f = gga.split("[,*]");
        if (startedCap < 0 || f.length < 12 || f[2].isEmpty() || f[4].isEmpty()) {
            return;
        }
        double lat = Math.toRadians(degrees(f[2], 2) * ("S".equals(f[3]) ? -1 : 1));
        double lon = Math.toRadians(degrees(f[4], 3) * ("W".equals(f[5]) ? -1 : 1));
        // height above the ellipsoid: altitude above the geoid plus the geoid separation
        double h = Double.parseDouble(f[9]) + (f[11].isEmpty() ? 0 : Double.parseDouble(f[11]));
        double e2 = 6.69437999014e-3;
        double n = 6378137.0 / Math.sqrt(1 - e2 * Math.sin(lat) * Math.sin(lat));
        long x = Math.round((n + h) * Math.cos(lat) * Math.cos(lon) * 10000);
        long y = Math.round((n + h) * Math.cos(lat) * Math.sin(lon) * 10000);
        long z = Math.round((n * (1 - e2) + h) * Math.sin(lat) * 10000);

        // 1005: number, station 0, ITRF year 0, GPS/GLONASS/Galileo, reference station, X, Y, Z (0.1 mm)
        byte[] frame = new byte[3 + 19 + 3];
        int bit = 24;
        bit = put(frame, bit, 12, 1005);
        bit = put(frame, bit, 12, 0);
        bit = put(frame, bit, 6, 0);
        bit = put(frame, bit, 4, 0b1100);
        bit = put(frame, bit, 38, x);
        bit = put(frame, bit, 2, 0);
        bit = put(frame, bit, 38, y);
        bit = put(frame, bit, 2, 0);
        put(frame, bit, 38, z);
        frame[0] = (byte) 0xD3;
        frame[2] = 19;
        put(frame, (3 + 19) * 8, 24, crc24q(frame, 3 + 19));
        // Answered at once on the caller's thread with a station message alone, where the real SDK
        // passes on the service's correction stream as it arrives.
        client.getCallback().onData(startedCap, frame);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** "3112.518576" with 2 degree digits is 31 degrees and 12.518576 minutes. */
    private static double degrees(String field, int degreeDigits) {
        return Integer.parseInt(field.substring(0, degreeDigits)) + Double.parseDouble(field.substring(degreeDigits)) / 60;
    }

    /** Writes the low bits of value, most significant first, from bit; returns the next bit. */
    private static int put(byte[] buffer, int bit, int bits, long value) {
        for (int i = bits - 1; i >= 0; i--, bit++) {
            if (((value >> i) & 1) != 0) {
                buffer[bit / 8] |= (byte) (0x80 >> (bit % 8));
            }
        }
        return bit;
    }

    private static int crc24q(byte[] data, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] & 0xFF) << 16;
            for (int j = 0; j < 8; j++) {
                crc <<= 1;
                if ((crc & 0x1000000) != 0) {
                    crc ^= 0x1864CFB;
                }
            }
        }
        return crc & 0xFFFFFF;
    }
}
