/*
 * Wraps a counting listener in ThrottledClickListener on a SydTitleBarItem and clicks twice in a
 * row, expecting the wrapped listener to have run only once.
 */
package com.caldarel.ui.click;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.caldarel.ui.widget.SydTitleBarItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThrottledClickListenerTest {
    /**
     * A field, because the lambda cannot assign a local variable.
     */
    private int clicks;

    @Test
    public void twoQuickClicksActOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SydTitleBarItem item = new SydTitleBarItem(activity, null);
        item.setOnClickListener(new ThrottledClickListener(v -> clicks++));
        item.performClick();
        item.performClick();
        assertEquals(1, clicks);
    }
}
