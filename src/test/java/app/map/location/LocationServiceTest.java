/*
 * A Robolectric test that feeds one simulated GPS fix through the platform LocationManager. It
 * checks that LocationService delivers it once to a registered listener and stores it as the
 * person position in the map overlay.
 */
package app.map.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;

import com.caldarel.uav.tools.AppScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    /** The singletons would otherwise keep this test's application for the tests after it. */
    @After
    public void forgetSingletons() throws Exception {
        AppScreens.forgetLocation();
    }

    @Test
    public void deviceFixReachesListenerAndMapOverlay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TextureMapView mapView = new TextureMapView(app);
        // The map view is created before getMap is used for binding.
        mapView.onCreate(null);
        LocationService service = LocationService.getInstance(app);
        // The overlay is bound to this map, so that the fix can reach it.
        service.getStyleManager().bindMap(mapView.getMap(), false);
        List<String> received = new ArrayList<>();
        service.addListener(bean -> received.add(bean.toString()));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(120.2);
        // The shadow LocationManager delivers the fix as if it came from the GPS provider.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Running the queued main-looper work delivers the callbacks before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        // The listener must have been called exactly once. The expected text pins the bean's
        // toString format, with status and code left at null and 0.
        assertEquals(Collections.singletonList(
                "SydLocationBean{mLatitude=30.5, mLongitude=120.2, mStatus='null', mCode=0}"), received);
        // personLatLng is private in MarkerManager, so it is read through reflection on the
        // overlay that getLocationOverlay returns.
        Field person = MarkerManager.class.getDeclaredField("personLatLng");
        person.setAccessible(true);
        assertEquals(new LatLng(30.5, 120.2), person.get(service.getStyleManager().getLocationOverlay()));
    }
}
