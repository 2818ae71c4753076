package com.caldarel.uav.tools;

import static org.junit.Assert.assertNotNull;

import com.caldarel.uav.SydApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric, from its manifest: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() {
        assertNotNull(SydApplication.getAppContext());
        System.out.println("Started " + RuntimeEnvironment.getApplication().getClass().getName());
    }
}
