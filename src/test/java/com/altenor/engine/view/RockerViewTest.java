package com.altenor.engine.view;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RockerViewTest {
    private final List<int[]> reports = new ArrayList<>();

    /** Sizes and draws the 200 px joystick, then presses 50 px above its centre and lets go. */
    private void pressUpAndRelease(View rocker) {
        rocker.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        rocker.layout(0, 0, 200, 200);
        rocker.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        rocker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
        rocker.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 50, 0));
    }

    @Test
    public void reportsDirectionOfTouch() {
        Context context = RuntimeEnvironment.getApplication();
        SydRockerDirectionView direction = new SydRockerDirectionView(context, Robolectric.buildAttributeSet().build());
        direction.setListener((angle, power, dir) -> reports.add(new int[] {angle, power, dir}), 100);
        pressUpAndRelease(direction);
        // Up is direction 3; on release the knob recentres on both axes.
        assertArrayEquals(new int[] {0, 250, 3}, reports.get(0));
        assertArrayEquals(new int[] {0, 0, 0}, reports.get(1));

        reports.clear();
        SydRockerView rocker = new SydRockerView(context, Robolectric.buildAttributeSet().build());
        rocker.setListener((angle, power, dir) -> reports.add(new int[] {angle, power, dir}), 100);
        pressUpAndRelease(rocker);
        // This one recentres only sideways, so the power (throttle) is kept.
        assertArrayEquals(new int[] {0, 250, 3}, reports.get(0));
        assertArrayEquals(new int[] {0, 250, 3}, reports.get(1));
    }
}
