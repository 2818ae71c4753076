/*
 * Shifts latitude/longitude pairs by the widely used GCJ-02 offset formula: forward in toGcj02,
 * and approximately backward in toWgs84. Both public methods go through computeOffset. It returns
 * a zero offset outside a fixed bounding rectangle. Otherwise it sums two polynomial-plus-sine
 * series and converts them to degrees using ellipsoid radii. The class keeps no state, so every
 * call is independent.
 */
package app.map.location;

import com.amap.api.maps.model.LatLng;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

public class CoordinateConverter {
    /**
     * Semi-major axis and squared eccentricity of the ellipsoid the offset is scaled against; both
     * feed the radius terms in computeOffset.
     */
    private static final double AXIS = 6378245.0;
    private static final double ECCENTRICITY_SQUARED = 0.006693421622965943;

    /**
     * Adds the offset computed at the input point itself, so points outside the rectangle come
     * back with the same coordinates in a new LatLng.
     */
    public static LatLng toGcj02(LatLng point) {
        double[] offset = computeOffset(point.latitude, point.longitude);
        return new LatLng(point.latitude + offset[0], point.longitude + offset[1]);
    }

    /**
     * Returns {dLat, dLng} in degrees. The series are evaluated relative to longitude 105 and
     * latitude 35. dLat is then divided by the meridian radius of curvature, and dLng by the
     * parallel radius N·cos(lat), each per degree through the PI/180 factor.
     */
    private static double[] computeOffset(double lat, double lng) {
        if (isOutOfChina(lat, lng)) {
            return new double[]{0, 0};
        }
        double lng_minus_105 = lng - 105.0;
        double lat_minus_35 = lat - 35.0;
        double dLat = transformLatitude(lng_minus_105, lat_minus_35);
        double dLng = transformLongitude(lng_minus_105, lat_minus_35);
        double radLat = lat / 180.0 * PI;
        double magic = sin(radLat);
        // magic becomes 1 - e²·sin²(lat). At the equator it is exactly 1, so the two radii reduce
        // to AXIS·(1 - e²) and AXIS.
        magic = 1 - ECCENTRICITY_SQUARED * magic * magic;
        double sqrtMagic = sqrt(magic);
        dLat = (dLat * 180.0) / ((AXIS * (1 - ECCENTRICITY_SQUARED)) / (magic * sqrtMagic) * PI);
        // cos(radLat) cannot reach zero here, because the rectangle caps latitude at 55.8271.
        dLng = (dLng * 180.0) / (AXIS / sqrtMagic * cos(radLat) * PI);
        return new double[]{dLat, dLng};
    }

    private static double transformLatitude(double lng_minus_105, double lat_minus_35) {
        double ret = -100 + 2.0 * lng_minus_105 + 3.0 * lat_minus_35 + 0.2 * lat_minus_35 * lat_minus_35 + 0.1 * lng_minus_105 * lat_minus_35 + 0.2 * sqrt(abs(lng_minus_105));
        ret += (20.0 * sin(6.0 * lng_minus_105 * PI) + 20.0 * sin(2.0 * lng_minus_105 * PI)) * 2.0 / 3.0;
        ret += (20.0 * sin(lat_minus_35 * PI) + 40.0 * sin(lat_minus_35 / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * sin(lat_minus_35 / 12.0 * PI) + 320 * sin(lat_minus_35 * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLongitude(double lng_minus_105, double lat_minus_35) {
        double ret = 300.0 + lng_minus_105 + 2.0 * lat_minus_35 + 0.1 * lng_minus_105 * lng_minus_105 + 0.1 * lng_minus_105 * lat_minus_35 + 0.1 * sqrt(abs(lng_minus_105));
        ret += (20.0 * sin(6.0 * lng_minus_105 * PI) + 20.0 * sin(2.0 * lng_minus_105 * PI)) * 2.0 / 3.0;
        ret += (20.0 * sin(lng_minus_105 * PI) + 40.0 * sin(lng_minus_105 / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * sin(lng_minus_105 / 12.0 * PI) + 300.0 * sin(lng_minus_105 / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * Inverts toGcj02 with one correction step. The offset o1 at the input gives a guess p - o1,
     * and the offset o2 at that guess is subtracted from the input. The offset changes slowly
     * between nearby points, so o2 is close to what the true source point would receive.
     * Converting the result forward therefore lands near the input, though the error is not driven
     * to zero.
     */
    public static LatLng toWgs84(LatLng point) {
        double[] offset = computeOffset(point.latitude, point.longitude);
        double[] reverseOffset = computeOffset(point.latitude - offset[0], point.longitude - offset[1]);
        return new LatLng(point.latitude - reverseOffset[0], point.longitude - reverseOffset[1]);
    }

    /**
     * Bounds count as inside when equal, so a longitude of exactly 72.004 still gets an offset.
     */
    private static boolean isOutOfChina(double lat, double lng) {
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }
}
