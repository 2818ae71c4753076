package com.caldarel.uav.developer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.map.location.LocationService;
import app.map.location.LocationStyleManager;

import com.amap.api.maps.TextureMapView;
import com.caldarel.uav.bluetooth.BluetoothClientManager;
import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.callback.DeviceCallbackK;
import com.caldarel.uav.config.MapConstant;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.state.UavCallbackImpl;
import com.caldarel.uav.wifi.WifiConnection;

import io.dronefleet.mavlink.common.GlobalPositionInt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import vehicle.Vehicle;

/**
 * The plan/draw presenter driven as SydDrawDialog drives it, against the vehicle stand-in on the Wi-Fi link: the
 * route upload's rule for a request the vehicle repeats (DrawPanelTest drives the panel's jobs from the map).
 */
@RunWith(RobolectricTestRunner.class)
public class DrawJobTest {
    /** A field of about 110 m north to south by 95 m east to west round the vehicle (WGS-84). */
    private static final double SOUTH = 31.2300, NORTH = 31.2310, WEST = 121.4730, EAST = 121.4740;

    private final Application context = RuntimeEnvironment.getApplication();
    private final ConnectionEventBus bus = ConnectionEventBus.getInstance();
    private final Vehicle vehicle = new Vehicle();
    /** What the presenter tells the panel: what, obj. */
    private final BlockingQueue<Object[]> panel = new LinkedBlockingQueue<>();
    private final BlockingQueue<Object> link = new LinkedBlockingQueue<>();
    /** Mission requests the panel leaves unanswered the first time. */
    private final Set<Integer> unanswered = new HashSet<>();
    private DrawDialogServiceImpl presenter;

    @Before
    public void openTheDrawPanel() throws IOException {
        bus.start(context);
        bus.setUavCallback(new UavCallbackImpl());
        BluetoothClientManager.getInstance().reset();
        // a link left up by an earlier test would take the messages
        ConnectionState.bluetoothConnected = false;
        ConnectionState.wifiConnected = false;
        TextureMapView mapView = new TextureMapView(context);
        mapView.onCreate(null);
        LocationService.getInstance(context).getStyleManager().bindMap(mapView.getMap(), false);
        // the map sets this as it shows the draw panel
        MapConstant.sIsDrawDialog = true;
        MapConstant.sIsDotting = false;
        // SydDrawDialog.initView: its handler, the presenter, the view attached, the controller made
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        presenter = new DrawDialogServiceImpl(activity, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                panel.add(new Object[]{msg.what, msg.obj});
                if (msg.what == 1 && !unanswered.remove(msg.obj)) {
                    presenter.requestUploadMissionSeq((int) msg.obj);
                }
            }
        });
        presenter.attachView(new DeviceCallbackK() {
        });
        if (presenter.needsRestore()) {
            presenter.restore();
        }
        bus.registerMessageListener(30, (text, packet, bean) -> link.add(packet != null ? packet.getPayload() : text));
    }

    @After
    public void close() throws Exception {
        WifiConnection.getInstance().disconnect();
        vehicle.close();
        bus.stop();
        // the links' last words may have found the bus gone
        ConnectionState.bluetoothConnected = false;
        ConnectionState.wifiConnected = false;
        for (Class<?> c : new Class<?>[]{LocationService.class, LocationStyleManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    private void connectWifi() throws InterruptedException {
        int port;
        try {
            port = vehicle.listenTcp(0);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        new Thread(() -> {
            try {
                WifiConnection.getInstance().connect("127.0.0.1", port);
            } catch (IOException e) {
                // the link never came up: waitFor fails
            }
        }).start();
        waitFor(() -> ConnectionState.wifiConnected);
    }

    private interface Condition {
        boolean met();
    }

    private static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.met()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The vehicle taken to a place; once the app has heard it there, the device dot is tapped. */
    private void dotFromVehicle(double lat, double lon) throws InterruptedException {
        vehicle.moveTo(lat, lon);
        Object heard;
        do {
            heard = link.poll(8, TimeUnit.SECONDS);
            assertTrue("no position", heard != null);
        } while (!(heard instanceof GlobalPositionInt && ((GlobalPositionInt) heard).lat() == Math.round(lat * 1e7)
                && ((GlobalPositionInt) heard).lon() == Math.round(lon * 1e7)));
        assertTrue(presenter.uavPlotPoint());
    }

    @Test
    public void aRepeatedRequestIsAnsweredAgain() throws Exception {
        connectWifi();
        presenter.toggleDotting();
        dotFromVehicle(SOUTH, WEST);
        dotFromVehicle(SOUTH, EAST);

        // the answer to the request for item 1 is lost: the vehicle asks again, and gets it
        unanswered.add(1);
        presenter.uploadMission();
        List<Object> requested = new ArrayList<>();
        Object[] message;
        do {
            message = panel.poll(8, TimeUnit.SECONDS);
            assertTrue("no ack", message != null);
            if ((int) message[0] == 1) {
                requested.add(message[1]);
            }
        } while ((int) message[0] != 2);
        assertEquals("航线上传成功", message[1]);
        assertTrue(Collections.frequency(requested, 1) > 1);
        assertEquals(2, vehicle.missions.getMission().size());
    }
}
