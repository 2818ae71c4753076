// Stand-in for the Bugly symtab tool's utilities (not served as a jar): UTF-8 URL encoding and the
// current date and time.
package com.tencent.bugly.symtabtool.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    public static String urlEncodeString(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String getDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
