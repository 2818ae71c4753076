/*
 * Splits the bounding box of a polygon's edge points into ten evenly spaced latitude lines and ten
 * longitude lines, and serializes them with fastjson under the keys latAverage and lonAverage.
 * Both mark methods take those lists in the ascending order buildAverages produces, flag the
 * highest line at or below a given point's coordinate, and return the same list, modified in
 * place.
 */
package com.caldarel.uav.support;

import com.amap.api.maps.model.LatLng;
import com.caldarel.uav.ui.map.bean.LatAverage;
import com.caldarel.uav.ui.map.bean.LonAverage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

public class GridAverager {

    public static String buildAverages(List<LatLng> latLngEdge) {
        String averageStr = "";
        // At least three points are required; otherwise the empty string is returned.
        if (latLngEdge == null || latLngEdge.size() <= 2) {
            return averageStr;
        }

        List<Double> lats = new ArrayList<>();
        List<Double> lons = new ArrayList<>();
        for (LatLng latLng : latLngEdge) {
            lats.add(latLng.latitude);
            lons.add(latLng.longitude);
        }

        // Sorting puts the minimum and maximum at the ends. Latitudes and longitudes are sorted
        // separately, so list positions no longer pair up into points.
        Collections.sort(lats);
        Collections.sort(lons);

        int latStep = 10;
        int lonStep = 10;

        double latAverageTemp = (lats.get(lats.size() - 1) - lats.get(0)) / latStep;
        double lonAverageTemp = (lons.get(lons.size() - 1) - lons.get(0)) / lonStep;

        List<LatAverage> latAverages = new ArrayList<>();
        List<LonAverage> lonAverages = new ArrayList<>();

        for (int i = 0; i < latStep; i++) {
            LatAverage latAverage = new LatAverage();
            LonAverage lonAverage = new LonAverage();
            latAverage.setLat(lats.get(0) + i * latAverageTemp);
            lonAverage.setLon(lons.get(0) + i * lonAverageTemp);

            latAverages.add(latAverage);
            lonAverages.add(lonAverage);
        }

        Map<String, List> averages = new HashMap<>();
        averages.put("latAverage", latAverages);
        averages.put("lonAverage", lonAverages);

        averageStr = JSON.toJSONString(averages);

        return averageStr;
    }

    public static List<LatAverage> markLatConfirm(LatLng latLng, List<LatAverage> latAverages) {
        // Lists of fewer than three lines, or a null point, are returned unchanged.
        if (latAverages == null || latAverages.size() <= 2 || latLng == null) {
            return latAverages;
        }

        if (latLng.latitude >= latAverages.get(0).getLat() || latLng.latitude <= latAverages.get(latAverages.size() - 1).getLat()) {
            for (int i = latAverages.size() - 1; i >= 0; i--) {
                if (latLng.latitude >= latAverages.get(i).getLat()) {
                    latAverages.get(i).setConfirm(true);
                    break;
                }
            }
        }

        return latAverages;
    }

    public static List<LonAverage> markLonConfirm(LatLng latLng, List<LonAverage> lonAverages) {
        // Same rule as for latitude: short lists or a null point are returned untouched.
        if (lonAverages == null || lonAverages.size() <= 2 || latLng == null) {
            return lonAverages;
        }

        if (latLng.longitude >= lonAverages.get(0).getLon() || latLng.longitude <= lonAverages.get(lonAverages.size() - 1).getLon()) {
            // Marks the highest longitude line not above the point's longitude and stops. Lines
            // already confirmed stay confirmed.
            for (int i = lonAverages.size() - 1; i >= 0; i--) {
                if (latLng.longitude >= lonAverages.get(i).getLon()) {
                    lonAverages.get(i).setConfirm(true);
                    break;
                }
            }
        }

        return lonAverages;
    }
}
