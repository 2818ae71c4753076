/*
 * Two static helpers: a linear scaling of a radius, and the centre of the bounding box around a
 * list of points.
 */
package app.map.location;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

import java.util.List;

public class LatLngUtils {


    /**
     * 地图比例系数
     *
     * @param radius 半径
     * @return 适配地图比例之后的系数
     */
    public static float scaleDistance(float radius) {
        // Multiplies by 0.0015, so a radius of 100 returns 0.15 and zero stays zero.
        float fixRadius;
        fixRadius = (float) (radius * 0.0015);
        return fixRadius;
    }

    /**
     * 由多个经纬度点计算出中心点
     *
     * @param latLngs 经纬度点集合
     *                取外包矩形对角坐标的中点，即经纬度的最大值加最小值，除以2
     */
    public static LatLng centerOf(List<LatLng> latLngs) {

        // A null list yields null rather than a centre, so callers must check the result.
        if (latLngs == null) {
            return null;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng latLng : latLngs) {
            builder.include(latLng);

        }

        //对角坐标
        LatLng ne = builder.build().northeast;
        LatLng sw = builder.build().southwest;
        if (sw == null || ne == null) {
            return null;
        }
        // Midpoint of the box corners; southwest (30, 110) and northeast (32, 114) give (31, 112).
        return new LatLng(sw.latitude + (ne.latitude - sw.latitude) / 2,
                sw.longitude + (ne.longitude - sw.longitude) / 2);


    }

}
