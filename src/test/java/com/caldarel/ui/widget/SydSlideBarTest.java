package com.caldarel.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.caldarel.uav.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SydSlideBarTest {
    private SydSlideBar bar;
    private View slide;
    private boolean unlocked;

    @Before
    public void showBar() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        bar = new SydSlideBar(activity);
        activity.setContentView(bar, new ViewGroup.LayoutParams(400, 100));
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 400, 100);
        bar.setCallBack(() -> unlocked = true);
        slide = bar.findViewById(R.id.rl_slide);
    }

    /** A finger drag of the handle from x 0 to x; the threshold is half the bar's width. */
    private void drag(int x) {
        long now = SystemClock.uptimeMillis();
        slide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 50, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, 50, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void dragPastThresholdUnlocks() {
        drag(300);
        assertTrue(unlocked);
        assertEquals(0f, bar.findViewById(R.id.tv_hint).getAlpha(), 0f);
    }

    @Test
    public void dragShortOfThresholdSpringsBack() {
        drag(150);
        assertFalse(unlocked);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) slide.getLayoutParams();
        assertEquals(150, lp.leftMargin);
        assertEquals(0f, lp.leftMargin + slide.getTranslationX(), 0f);
        assertEquals(1f, bar.findViewById(R.id.tv_hint).getAlpha(), 0f);
    }
}
