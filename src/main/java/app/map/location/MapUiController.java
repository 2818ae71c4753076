/*
 * Thin wrapper over an AMap for three display settings. Each setter does nothing when the map is
 * null or the input is rejected, and returns this so calls can be chained.
 */
package app.map.location;

import android.text.TextUtils;

import com.amap.api.maps.AMap;

public class MapUiController {
    private static final String TAG = MapUiController.class.getSimpleName() + ":";

    private AMap map;


    public MapUiController(AMap map) {
        this.map = map;
    }

    public MapUiController setMapType(int type) {
        // Negative types are skipped; any non-negative value is passed to the map as is.
        if (map != null && type >= 0) {
            map.setMapType(type);
        }
        return this;
    }

    public MapUiController setMapLanguage(String s) {
        // Null or empty language strings are skipped.
        if (map != null && !TextUtils.isEmpty(s)) {
            map.setMapLanguage(s);
        }
        return this;
    }

    public MapUiController setTrafficEnabled(boolean is) {
        if (map != null) {
            map.setTrafficEnabled(is);
        }
        return this;
    }

}
