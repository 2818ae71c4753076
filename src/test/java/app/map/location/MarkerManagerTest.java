package app.map.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MarkerManagerTest {

    @Test
    public void drawsPathMovesUavAndClears() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TextureMapView mapView = new TextureMapView(app);
        mapView.onCreate(null);
        MarkerManager manager = new MarkerManager(app, mapView.getMap());

        assertTrue(manager.showLinePath(Arrays.asList(
                new LatLng(30, 120), new LatLng(30.001, 120.001), new LatLng(30.002, 120))));
        assertEquals(3, manager.getMarkers().size());

        Field uav = MarkerManager.class.getDeclaredField("uavMarker");
        uav.setAccessible(true);
        LatLng first = new LatLng(30.1, 120.1);
        LatLng second = new LatLng(30.2, 120.2);
        manager.setUavLatLng2(first);
        manager.setUavLatLng2(second);
        assertEquals(CoordinateConverter.toGcj02(first), ((Marker) uav.get(manager)).getPosition());
        manager.setUavLatLng2(new LatLng(30.3, 120.3));
        assertEquals(CoordinateConverter.toGcj02(second), ((Marker) uav.get(manager)).getPosition());

        assertTrue(manager.clearAll());
        assertTrue(manager.getMarkers().isEmpty());
    }
}
