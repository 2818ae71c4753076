/*
 * Robolectric tests of MarkerManager, the map overlay that places a phone marker, a vehicle marker
 * and draggable line-point markers. One test grants location permissions and launches the map
 * screen through AppScreens. It then feeds three GPS fixes through the shadow LocationManager and
 * reads the phone marker after each. The other two tests build a bare TextureMapView and call the
 * manager directly. Marker positions are read from private fields by name, so renaming those
 * fields breaks the tests at run time rather than at compile time.
 */
package app.map.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.caldarel.uav.R;
import com.caldarel.uav.tools.AppScreens;
import com.caldarel.uav.ui.map.ui.SydMapActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MarkerManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<SydMapActivity> screen;

    /**
     * Runs after every test, pass or fail; screen stays null in the two tests that build their own
     * map view, hence the check.
     */
    @After
    public void forgetSingletons() throws Exception {
        if (screen != null) {
            screen.destroy();
        }
        AppScreens.forgetLocation();
    }

    /**
     * Reads the private Marker field with the given name by reflection and returns its position,
     * for example "personMarker" or "uavMarker"; a wrong name fails only when the test runs.
     */
    private static LatLng shown(MarkerManager manager, String marker) throws Exception {
        return ReflectionHelpers.<Marker>getField(manager, marker).getPosition();
    }

    @Test
    public void thePhonesMarkerStandsOnEachFixAsItComes() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        screen = AppScreens.mapFromLauncher(false);
        // the map shows the phone's location layer
        assertTrue(((TextureMapView) screen.get().findViewById(R.id.map)).getMap().isMyLocationEnabled());
        MarkerManager overlay = LocationService.getInstance(app).getStyleManager().getLocationOverlay();
        for (double[] place : new double[][]{{30.5, 120.2}, {30.6, 120.3}, {30.7, 120.4}}) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(place[0]);
            fix.setLongitude(place[1]);
            // a second apart, the interval the app asks for
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The timestamp is taken after the clock has moved, so each fix carries the current
            // elapsed time, one second later than the fix before it.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            // simulateLocation hands the fix to the registered listeners, and idling the main
            // looper runs whatever they post there before the marker is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(new LatLng(place[0], place[1]), shown(overlay, "personMarker"));
        }
    }

    @Test
    public void drawsPathMovesUavAndClears() throws Exception {
        TextureMapView mapView = new TextureMapView(app);
        mapView.onCreate(null);
        MarkerManager manager = new MarkerManager(app, mapView.getMap());

        assertTrue(manager.showLinePath(Arrays.asList(
                new LatLng(30, 120), new LatLng(30.001, 120.001), new LatLng(30.002, 120))));
        assertEquals(3, manager.getMarkers().size());

        // the vehicle's marker stands on each fix as it comes
        for (LatLng fix : Arrays.asList(new LatLng(30.1, 120.1), new LatLng(30.2, 120.2), new LatLng(30.3, 120.3))) {
            manager.setUavLatLng(fix);
            // The manager shows the converted GCJ-02 point rather than the raw fix, so the
            // expected value goes through the same converter.
            assertEquals(CoordinateConverter.toGcj02(fix), shown(manager, "uavMarker"));
        }

        assertTrue(manager.clearAll());
        assertTrue(manager.getMarkers().isEmpty());
    }

    @Test
    public void aPointInsertedBeforeAnyLineIsDrawnDrags() {
        TextureMapView mapView = new TextureMapView(app);
        mapView.onCreate(null);
        MarkerManager manager = new MarkerManager(app, mapView.getMap());

        // Index 0 with no line drawn yet; the drag start, drag and end calls that follow must
        // leave exactly this one marker.
        manager.addLinePointAt(new LatLng(30, 120), 0);
        Marker inserted = manager.getMarkers().get(0);
        manager.markerDragListener.onMarkerDragStart(inserted);
        manager.markerDragListener.onMarkerDrag(inserted);
        manager.markerDragListener.onMarkerDragEnd(inserted);
        assertEquals(1, manager.getMarkers().size());
    }
}
