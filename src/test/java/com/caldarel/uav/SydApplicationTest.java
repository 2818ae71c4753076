package com.caldarel.uav;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SydApplicationTest {

    @Test
    public void manifestStartsSydApplication() {
        Object app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SydApplication);
        assertSame(app, SydApplication.getAppContext());
    }
}
