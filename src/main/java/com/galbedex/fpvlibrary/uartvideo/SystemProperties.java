/*
 * Reads integer Android system properties by running getprop for a key and parsing the first line
 * of its output, and keeps each key's raw answer in a static cache for later calls.
 */
package com.galbedex.fpvlibrary.uartvideo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class SystemProperties {
    private static Map<String, String> propertyCache = new HashMap<>();

    public static int getSystemPropertyInt(String key, int def) {
        // Keys over 31 characters throw. Any failure to run getprop or to parse its output returns
        // def instead.
        if (key.length() > 31) {
            throw new IllegalArgumentException("key.length > 31");
        } else {
            try {
                return Integer.parseInt(getSystemProperty(key));
            } catch (Exception e) {
                return def;
            }
        }
    }

    private static String getSystemProperty(String key) throws IOException, InterruptedException {
        if (propertyCache.containsKey(key)) {
            return propertyCache.get(key);
        } else {
            Process process = Runtime.getRuntime().exec("/system/bin/getprop " + key);
            process.waitFor();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String resultString = reader.readLine();
            reader.close();
            process.destroy();
            // Cached even when readLine gave null, so later calls for that key reuse the answer
            // without starting a process.
            propertyCache.put(key, resultString);
            return resultString;
        }
    }
}
