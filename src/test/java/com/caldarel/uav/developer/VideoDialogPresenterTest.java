/*
 * Robolectric tests of VideoDialogPresenter, which reports to a panel Handler on the main looper
 * through messages. The first test checks that only status changes on link type 0 reach the panel.
 * The second dispatches texts on the bus and checks which of them become panel messages and with
 * what objects. The bus singleton is stopped after each test.
 */
package com.caldarel.uav.developer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.state.UavCallbackImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoDialogPresenterTest {
    private final ConnectionEventBus bus = ConnectionEventBus.getInstance();

    @After
    public void stopBus() {
        bus.stop();
    }

    @Test
    public void theUsbLinkComingAndGoingRefreshesAndStopsTheVideo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        bus.start(activity);
        bus.setUavCallback(new UavCallbackImpl());
        List<Integer> told = new ArrayList<>();
        // the video panel's handler: 1000 refreshes the device, -1 stops the video
        Handler panel = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                told.add(msg.what);
            }
        };
        // The presenter is not kept; what it does after construction shows only in the panel's
        // messages.
        new VideoDialogPresenter(activity, panel);
        // as UsbConnectionManager reports its link; the Wi-Fi one is not the video's
        bus.getUavCallback().notifyConnectionStatus(0, true);
        bus.getUavCallback().notifyConnectionStatus(2, true);
        bus.getUavCallback().notifyConnectionStatus(0, false);
        bus.getUavCallback().notifyConnectionStatus(2, false);
        assertEquals(List.of(1000, -1), told);
    }

    @Test
    public void theVehiclesValuesReachThePanelsLinesAndOtherTextsAreLeft() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> told = new ArrayList<>();
        Handler panel = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                told.add(msg.what + ":" + msg.obj);
            }
        };
        // The bus is not started in this test; the texts go straight to dispatchText.
        new VideoDialogPresenter(activity, panel).createVideoDialog();
        // the link's packet count and a GPS fix, then the old frames' flow, pressure, speed, voltage and state
        for (String text : new String[]{"{\"reciverPacketNum\":3}", "{\"GpsState\":1}", "1 25 0", "2 3 0",
                "3 4000 4000", "5 12600 0", "6 0 0"}) {
            bus.dispatchText(0, text);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The JSON texts give nothing; the rest give four messages, what 0 to 3, for example "1 25
        // 0" gives 0:25 and "5 12600 0" gives 2:12600.
        assertEquals(List.of("0:25", "1:3 4000 4000", "2:12600", "3:0"), told);
    }
}
