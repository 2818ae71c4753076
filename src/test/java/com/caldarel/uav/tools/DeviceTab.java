/*
 * Drives the settings panel's device tab for a logged-in user. open waits out the status bar's 300
 * ms guard, taps settings and then the device tab, and waits until the device list has rows. pick
 * taps one of those rows, switches to the common tab and closes the settings again. click fails
 * the test when the view is not shown, so every step is one a user could take.
 */
package com.caldarel.uav.tools;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.caldarel.uav.R;


/** Settings › 设备 on the map of a logged-in user, as the user taps it. */
public final class DeviceTab {

    private DeviceTab() {
    }

    /** A tap on a view the user sees. */
    private static void click(Activity map, int id) {
        // isShown also requires every ancestor to be visible, so a view inside a closed panel
        // fails here.
        assertTrue(map.findViewById(id).isShown());
        map.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The status bar's settings button (one click a 300 ms), then 设备: the list of the user's devices, once shown. */
    public static ViewGroup open(Activity map) throws InterruptedException {
        Thread.sleep(310);
        click(map, R.id.syd_iv_setting);
        click(map, R.id.syd_fragment_device_tag);
        ViewGroup list = map.findViewById(R.id.syd_rlv_devices);
        // The list fills asynchronously, so waitFor runs the main looper for up to 8 s until a row
        // appears.
        AppScreens.waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    /**
     * Settings › 设备, the device in this row tapped (picked, its version checked with the cloud), then the common tab
     * (each tab change is the page's heartbeat, which asks every listed device to report) and the settings closed.
     */
    public static void pick(Activity map, int row) throws InterruptedException {
        open(map).getChildAt(row).performClick();
        click(map, R.id.syd_fragment_common_tag);
        // Waits out the 300 ms guard again before the second tap on the settings button closes the
        // panel.
        Thread.sleep(310);
        click(map, R.id.syd_iv_setting);
    }
}
