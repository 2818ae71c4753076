/*
 * Keeps an opaque near-black colour and an empty map from string keys to AMap polygons; the
 * constructor sets only the colour.
 */
package app.map.location;

import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Polygon;

import java.util.HashMap;
import java.util.Map;

public class MapOverlayHelper {
    @SuppressWarnings("unused")
    private static final String TAG = MapOverlayHelper.class.getSimpleName() + ":";

    @SuppressWarnings("unused")
    private int bgc;
    @SuppressWarnings("unused")
    private Map<String, Polygon> polygons = new HashMap<>(16);

    public MapOverlayHelper(AMap aMap) {
        // Alpha 255 with red, green and blue each 1 gives the colour 0xFF010101.
        bgc = Color.argb(255,1,1,1);
    }
}
