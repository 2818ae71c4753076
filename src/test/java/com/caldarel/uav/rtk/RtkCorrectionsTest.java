/*
 * Robolectric tests that RTK corrections reach the vehicle over the USB radio link by way of
 * RtcmManager. The map screen is launched, the radio is connected to a Vehicle object, and the USB
 * card is selected from the connection panel. The RTK switch in the settings panel then starts and
 * stops the flow, and the bytes the vehicle has received are checked. A shadow makes
 * SystemClock.sleep block for real. Teardown stops RTCM, restores the saved isQxwz preference and
 * resets the panels' static selection flags.
 */
package com.caldarel.uav.rtk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import com.caldarel.uav.R;
import com.caldarel.uav.config.PanelSelection;
import com.caldarel.uav.developer.MapServiceImpl;
import com.caldarel.uav.tools.AppScreens;
import com.caldarel.uav.tools.UsbRadio;
import com.caldarel.uav.ui.map.ui.SydMapActivity;
import com.caldarel.uav.util.prefs.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.util.Arrays;
import java.util.Random;

import vehicle.Vehicle;

/**
 * The vehicle is linked by the USB radio; the corrections come from the qxwz stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UsbRadio.Manager.class, RtkCorrectionsTest.DeviceSleep.class})
public class RtkCorrectionsTest {

    /**
     * SystemClock.sleep as on a device, the thread waiting (Robolectric's only moves its clock on): the map
     * screen's GGA loop sends ten a second and not as fast as it can.
     */
    @Implements(SystemClock.class)
    public static class DeviceSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so that a loop checking it can still end.
                Thread.currentThread().interrupt();
            }
        }
    }

    private final Application context = RuntimeEnvironment.getApplication();
    private final UsbRadio radio = new UsbRadio(context);
    private final Vehicle vehicle = new Vehicle();
    /** The app's preferences outlive the test (a static singleton): the RTK switch starts off and is put back. */
    private final boolean formerRtk = AppPreferences.getBoolean(context, "isQxwz", false);
    private ActivityController<SydMapActivity> screen;

    @After
    public void stop() {
        RtcmManager.getInstance().stopRtcm();
        RtcmManager.getInstance().setAuthorized(false);
        AppPreferences.putBoolean(context, "isQxwz", formerRtk);
        radio.close();
        // screen is set by linkedMapScreen, which every test calls, so it is not null here.
        screen.destroy();
        vehicle.close();
        PanelSelection.connectionSelected = false;
        PanelSelection.settingSelected = false;
    }

    /**
     * The map screen, skipped to from the launcher's login screen, linked by the radio from the connection panel's USB
     * card.
     */
    private SydMapActivity linkedMapScreen() throws Exception {
        AppPreferences.putBoolean(context, "isQxwz", false);
        // The radio is attached before the screen launches, and connected to the vehicle before
        // the USB card is tapped.
        radio.attach();
        screen = AppScreens.mapFromLauncher(false);
        SydMapActivity map = screen.get();
        radio.connect(vehicle, null);
        map.findViewById(R.id.syd_iv_connection).performClick();
        map.findViewById(R.id.syd_usb_connect).performClick();
        return map;
    }

    private byte[] correctionsOnceAtLeast(int length) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Checks every 20 ms for up to ten seconds and returns whatever has arrived, so the
        // caller's assertion reports any shortfall.
        while (vehicle.inputs().corrections().length < length && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return vehicle.inputs().corrections();
    }

    @Test
    public void theRtkSwitchSendsTheServicesCorrectionsToTheVehicleUntilSwitchedOffAndAgainWhenOn() throws Exception {
        SydMapActivity map = linkedMapScreen();
        map.findViewById(R.id.syd_iv_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        map.findViewById(R.id.syd_sb_qxwz).performClick();

        // the station message (1005) that the service answers each GGA with, one GPS_RTCM_DATA each
        byte[] corrections = correctionsOnceAtLeast(2 * 25);
        assertTrue(corrections.length >= 2 * 25);
        assertEquals(0, corrections.length % 25);
        assertEquals(0xD3, corrections[0] & 0xFF);
        assertEquals(19, corrections[2]);
        // The message number is 12 bits long: byte 3 shifted left four, OR the top half of byte 4.
        assertEquals(1005, (corrections[3] & 0xFF) << 4 | (corrections[4] & 0xFF) >> 4);
        // The first two messages must be identical byte for byte.
        assertArrayEquals(Arrays.copyOf(corrections, 25), Arrays.copyOfRange(corrections, 25, 50));

        map.findViewById(R.id.syd_sb_qxwz).performClick();
        // The 300 ms lets anything in flight land before the count is taken; no growth over the
        // next 500 ms means the flow has stopped.
        Thread.sleep(300);
        int switchedOff = vehicle.inputs().corrections().length;
        Thread.sleep(500);
        assertEquals(switchedOff, vehicle.inputs().corrections().length);
        // and the map screen's GGA loop has ended with it
        assertTrue(Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getClass().getEnclosingClass() == MapServiceImpl.class));

        // on again after a pause (the radio's link outlives the loop's thread): the corrections come again
        Thread.sleep(3000);
        map.findViewById(R.id.syd_sb_qxwz).performClick();
        // At least two more messages must arrive beyond the count taken at switch-off.
        assertTrue(correctionsOnceAtLeast(switchedOff + 2 * 25).length >= switchedOff + 2 * 25);
    }

    @Test
    public void aBlockLongerThanAPieceGoesIn180BytePiecesThatJoinBackIntoIt() throws Exception {
        linkedMapScreen();
        // RTK allowed, as the map screen takes it from the saved switch (the switch would also start the
        // stand-in's own answers)
        RtcmManager.getInstance().setAuthorized(true);
        byte[] blocks = new byte[360 + 400];
        // Seed 3 gives the same 760 bytes on every run.
        new Random(3).nextBytes(blocks);
        // the service hands the app a block of two whole pieces, then one of three with a short last one
        RtcmManager.getInstance().onData(1, Arrays.copyOf(blocks, 360));
        RtcmManager.getInstance().onData(1, Arrays.copyOfRange(blocks, 360, blocks.length));
        assertArrayEquals(blocks, correctionsOnceAtLeast(blocks.length));
    }
}
