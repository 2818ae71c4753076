/*
 * Plays a drop-and-bounce on a marker. It lifts the marker's start point 100 screen pixels, then
 * re-posts a runnable on the main looper about every 16 ms. Each run moves the marker from that
 * lifted spot back to its original position along a BounceInterpolator curve over 500 ms.
 */
package app.map.location;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class MarkerAnimator {

    public static void animateMarker(AMap map, Marker marker) {
        Handler handler = new Handler(Looper.getMainLooper());
        long start = SystemClock.uptimeMillis();
        Projection proj = map.getProjection();
        LatLng startLatLng = marker.getPosition();
        Point startPoint = proj.toScreenLocation(startLatLng);
        // Screen y grows downward, so -100 moves the point up: (540, 900) becomes (540, 800). The
        // projection is read once, so the lifted position stays fixed for the whole animation.
        startPoint.offset(0, -100);
        LatLng startLatLngOffset = proj.fromScreenLocation(startPoint);
        final long duration = 500;

        final Interpolator interpolator = new BounceInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // At t = 0 the blend below puts the marker at the lifted point, and at t = 1 back
                // at its start. The cap at 1 stops the interpolator's output past the end from
                // carrying the marker beyond its original position.
                float t = Math.min(1f, interpolator.getInterpolation((float) elapsed / duration));
                double lng = t * startLatLng.longitude + (1 - t)
                        * startLatLngOffset.longitude;
                double lat = t * startLatLng.latitude + (1 - t)
                        * startLatLngOffset.latitude;
                marker.setPosition(new LatLng(lat, lng));
                // The loop ends on the first frame where t reaches 1. Until then it re-posts
                // itself 16 ms later on the main thread, whichever thread called animateMarker.
                if (t < 1.0) {
                    handler.postDelayed(this, 16);
                }
            }
        });
    }
}
