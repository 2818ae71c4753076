/*
 * Parses NMEA GGA sentences with the GP, GN or BD prefix out of a CRLF-separated string. For each
 * sentence it maps the fix quality to an internal state and converts the degree-minute coordinates
 * to decimal degrees. It then sends a JSON object holding GpsState, latitude and longitude through
 * ConnectionEventBus with 0 as the first argument. State, coordinates, the map and the Gson
 * instance are static, so they carry over between calls and are overwritten on each sentence.
 */
package com.caldarel.uav.support;

import android.annotation.SuppressLint;

import com.caldarel.uav.bus.ConnectionEventBus;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import util.Logger;

public class GpsParser {

    private static Map<String, Object> dataMap;
    private static Gson converter;

    private static double latitude;
    private static double longitude;
    private static int gpsState;

    /**
     * Counts the occurrences of the first character of tag only, so tag must be non-empty or
     * charAt(0) throws.
     */
    public static int countChar(String str, String tag) {
        int tagCount = 0;
        char[] chars = str.toCharArray();//将字符串转换成字符数组
        char tagChar = tag.charAt(0);

        for (int i = 0; i < chars.length; i++) {
            if (Character.valueOf(tagChar).equals(chars[i])) {
                tagCount++;
            }
        }
        return tagCount;
    }

    @SuppressLint("DefaultLocale")
    public static void parseGga(String ggaInfo) {
        // Empty input returns at once with nothing dispatched.
        if (ggaInfo.length() == 0) {
            return;
        }

        // Each line is handled on its own, so one string carrying several GGA sentences dispatches
        // once per valid sentence.
        String[] lines = ggaInfo.split("\r\n");

        for (int i = 0; i < lines.length; i++) {

            if (lines[i].startsWith("$GNGGA,") || lines[i].startsWith("$BDGGA,") || lines[i].startsWith("$GPGGA,")) {
                String[] messageFields = lines[i].split(",");
                // Commas are counted separately because split drops trailing empty fields.
                // Requiring at least 14 commas checks for the full 15-field GGA layout whatever
                // the field contents.
                int commas = countChar(lines[i], ",");

                if (messageFields == null) {
                    return;
                }

                if (messageFields[0].equalsIgnoreCase("$GPGGA") ||
                        messageFields[0].equalsIgnoreCase("$GNGGA") ||
                        messageFields[0].equalsIgnoreCase("$BDGGA")) {

                    if (commas >= 14) {

                        if (messageFields[6].trim().length() > 0) {

                            // Fix quality maps as 0→0, 1→1, 2→2, 3 and 4→4, 5→3, 8→4. Any other
                            // number leaves gpsState at the previous sentence's value, and a
                            // non-numeric field throws NumberFormatException, which is not caught
                            // here.
                            switch (Integer.valueOf(messageFields[6])) {
                                case 0://无效解
                                    gpsState = 0;
                                    break;
                                case 1://实时差分-单点解
                                    gpsState = 1;
                                    break;
                                case 2://伪距差分-码差分解
                                    gpsState = 2;
                                    break;
                                case 3://PPS模式-非差分
                                case 4://实时差分-固定解
                                    gpsState = 4;
                                    break;
                                case 5://实时差分-浮动解
                                    gpsState = 3;
                                    break;
                                case 8://仿真模式
                                    gpsState = 4;
                                    break;
                            }

                            Logger.i("GPSAnalysis", gpsState);

                            // Reset so that a blank coordinate field yields 0 rather than the
                            // previous sentence's value.
                            latitude = 0;
                            longitude = 0;

                            // Latitude is ddmm.mmmm: "3150.7815" gives 31 + 50.7815/60 ≈
                            // 31.846358.
                            if (messageFields[2].trim().length() > 3) {
                                latitude = Double.valueOf(messageFields[2].substring(0, 2))
                                        + Double.valueOf(messageFields[2].substring(2)) / 60.0;
                            }
                            if ("S".equals(messageFields[3])) {
                                latitude *= -1;
                            }

                            // Longitude is dddmm.mmmm: "12120.5000" gives 121 + 20.5/60 ≈
                            // 121.341667.
                            if (messageFields[4].trim().length() > 4) {
                                longitude = Double.valueOf(messageFields[4].substring(0, 3))
                                        + Double.valueOf(messageFields[4].substring(3)) / 60.0;
                            }
                            // West longitudes are negated and then shifted into the 0–360 range,
                            // for example 121.341667 W becomes 238.658333. South latitudes are
                            // only negated.
                            if ("W".equals(messageFields[5])) {
                                longitude *= -1;
                                longitude += 360;
                            }

                            // Created on first use and reused afterwards, with the same three keys
                            // overwritten on each dispatch.
                            if (dataMap == null) {
                                dataMap = new HashMap<>();
                            }

                            if (converter == null) {
                                converter = new Gson();
                            }

                            dataMap.put("GpsState", gpsState);
                            dataMap.put("latitude", latitude);
                            dataMap.put("longitude", longitude);

                            String json = converter.toJson(dataMap);

                            ConnectionEventBus.getInstance().dispatchText(0, json);

                            Logger.i("GPSAnalysis", "latitude:" + latitude + "---->longitude:" + longitude);
                        }
                    }
                }
            }
        }
    }
}
