/*
 * Opens the map screen from the launcher with login skipped and connects it over Wi-Fi to a
 * Vehicle listening on TCP. It then checks three views fed by that link: the log panel's status
 * texts, the parameter list with its download progress, and the link page's counters.
 * settingsTab() opens settings and one tab and returns the page shown. stop() disconnects, closes
 * the vehicle and resets the static flags and listeners the screen set, because they outlive the
 * activity.
 */
package com.caldarel.uav.ui.map.ui;

import static com.caldarel.uav.tools.AppScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldarel.uav.R;
import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.bus.MessageSender;
import com.caldarel.uav.config.MapPanelConfig;
import com.caldarel.uav.config.PanelSelection;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.tools.AppScreens;
import com.caldarel.uav.wifi.WifiConnection;

import io.dronefleet.mavlink.common.ParamValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;

import vehicle.Vehicle;

@RunWith(RobolectricTestRunner.class)
public class LogParamsLinkTest {
    private final Vehicle vehicle = new Vehicle();
    private ActivityController<SydMapActivity> screen;
    private SydMapActivity map;

    @Before
    public void openTheMap() throws Exception {
        // false leaves the developer mode off.
        screen = AppScreens.mapFromLauncher(false);
        map = screen.get();
    }

    @After
    public void stop() {
        WifiConnection.getInstance().disconnect();
        screen.destroy();
        vehicle.close();
        ConnectionState.wifiConnected = false;
        MessageSender.setListener(null);
        ConnectionEventBus.getInstance().setCounterListener(null);
        // The panel selection flags are static and would otherwise keep a panel marked open in the
        // next test.
        PanelSelection.settingSelected = PanelSelection.journalSelected = PanelSelection.connectionSelected = false;
        MapPanelConfig.settingMode = false;
    }

    private void click(int id) {
        map.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens Settings and its tab. */
    private View settingsTab(int tab) throws InterruptedException {
        // the bar's buttons take one click each 300 ms
        Thread.sleep(310);
        click(R.id.syd_iv_setting);
        click(tab);
        return ((ViewGroup) map.findViewById(R.id.syd_setting_fl)).getChildAt(0);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void theLogPanelListsTheVehiclesStatusTexts() throws Exception {
        click(R.id.syd_iv_log);
        AppScreens.wifiToTheVehicle(map, vehicle.listenTcp(0));
        // the bar's buttons take one click each 300 ms
        Thread.sleep(310);
        // The log button is clicked again once the link is up, at least 310 ms after its first
        // click. The list then fills from the vehicle, and its first row holds the vehicle's first
        // status text.
        click(R.id.syd_iv_log);
        ViewGroup log = map.findViewById(R.id.syd_rlv_log);
        waitFor(() -> log.getChildCount() > 0);
        assertEquals("飞控就绪", ((TextView) log.getChildAt(0)).getText().toString());
    }

    @Test
    public void downloadingFillsTheParameterListAsTheProgressRunsToTheEnd() throws Exception {
        AppScreens.wifiToTheVehicle(map, vehicle.listenTcp(0));
        View page = settingsTab(R.id.syd_fragment_param_tag);
        ProgressBar progress = page.findViewById(R.id.npb_progress_down_load_params);
        ViewGroup list = page.findViewById(R.id.syd_fragment_param_list);
        // The flash button starts the download; the progress bar shows at once and hides when it
        // is done.
        page.findViewById(R.id.syd_fragment_param_flash).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> progress.getVisibility() == View.GONE);
        // The bar ends at 100 only when the whole list has arrived.
        assertEquals(100, progress.getProgress());
        int count = vehicle.parameters.count();
        // Rows follow the parameter indices: the last row has index count - 1 and
        // SERVO16_FUNCTION, and the first row has SYSID_THISMAV.
        waitFor(() -> list.getChildCount() == count);
        View last = list.getChildAt(count - 1);
        assertEquals(String.valueOf(count - 1), text(last, R.id.tv_param_index));
        assertEquals("SERVO16_FUNCTION", text(last, R.id.tv_param_id));
        assertEquals("0.0", text(last, R.id.tv_param_value));
        assertEquals("SYSID_THISMAV", text(list.getChildAt(0), R.id.tv_param_id));
    }

    @Test
    public void aListThatStopsShortLeavesTheProgressWhereItStopped() throws Exception {
        int count = vehicle.parameters.count();
        // The vehicle sends only the first half of its list and then stops.
        vehicle.parameters.stopAfter(count / 2);
        AppScreens.wifiToTheVehicle(map, vehicle.listenTcp(0));
        AtomicInteger received = new AtomicInteger();
        // Counts only ParamValue messages whose paramCount equals the full list's count, so the
        // single CRUISE_SPEED answer is not mistaken for an entry of the list.
        ConnectionEventBus.getInstance().registerMessageListener(20, (text, packet, bean) -> {
            // the list's own values; the settings page's CRUISE_SPEED reply may come late
            if (packet != null && packet.getPayload() instanceof ParamValue
                    && ((ParamValue) packet.getPayload()).paramCount() == count) {
                received.incrementAndGet();
            }
        });
        View page = settingsTab(R.id.syd_fragment_param_tag);
        ProgressBar progress = page.findViewById(R.id.npb_progress_down_load_params);
        page.findViewById(R.id.syd_fragment_param_flash).performClick();
        // After count / 2 of them arrive, the main looper runs once more so the bar has taken in
        // the last one.
        waitFor(() -> received.get() == count / 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The bar may not run ahead of what arrived. For example, with 100 parameters, 50 arrive
        // and the bound is (50 - 1) * 100 / 100 = 49 percent. The message reports the actual
        // value.
        assertTrue(progress.getProgress() + "%", progress.getProgress() <= (count / 2 - 1) * 100 / count);
    }

    private static long number(View page, int id) {
        String text = text(page, id);
        // -1 for a blank field, so a wait on a counter cannot pass before the page has filled it
        // in.
        return text.isEmpty() ? -1 : Long.parseLong(text);
    }

    @Test
    public void theLinkPageFollowsTheTraffic() throws Exception {
        AppScreens.wifiToTheVehicle(map, vehicle.listenTcp(0));
        View page = settingsTab(R.id.syd_fragment_link_tag);
        assertEquals("WIFI", text(page, R.id.syd_fragment_link_channel));
        // On Wi-Fi the channel reads WIFI and the signal reads 100.
        assertEquals("100", text(page, R.id.syd_fragment_link_signal));
        long received = number(page, R.id.syd_fragment_link_accept_count);
        long sent = number(page, R.id.syd_fragment_package_count);
        // the parameter download sends a request and brings the list
        click(R.id.syd_fragment_param_tag);
        click(R.id.syd_fragment_param_flash);
        click(R.id.syd_fragment_link_tag);
        // Waits for at least 60 more messages received and a nonzero speed. The download request
        // sent also raises the package count.
        waitFor(() -> number(page, R.id.syd_fragment_link_accept_count) >= received + 60
                && number(page, R.id.syd_fragment_link_speed) > 0);
        assertTrue(number(page, R.id.syd_fragment_package_count) > sent);
    }
}
