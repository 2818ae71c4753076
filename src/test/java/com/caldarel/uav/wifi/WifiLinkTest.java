package com.caldarel.uav.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import com.caldarel.uav.R;
import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.bus.MessageSender;
import com.caldarel.uav.connection.ConnectionListener;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.connection.MessageListener;
import com.caldarel.uav.state.UavCallbackImpl;
import com.caldarel.uav.util.prefs.AppPreferences;

import io.dronefleet.mavlink.MavlinkMessage;
import io.dronefleet.mavlink.common.CommandLong;
import io.dronefleet.mavlink.common.Heartbeat;
import io.dronefleet.mavlink.common.MavCmd;
import io.dronefleet.mavlink.common.MavModeFlag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import vehicle.Vehicle;

@RunWith(RobolectricTestRunner.class)
public class WifiLinkTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectionEventBus bus = ConnectionEventBus.getInstance();
    private final BlockingQueue<MavlinkMessage> packets = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> statuses = new LinkedBlockingQueue<>();
    private final MessageListener messageListener = (text, packet, bean) -> {
        if (packet != null) {
            packets.add(packet);
        }
    };
    private final ConnectionListener connectionListener = (type, connected) -> statuses.add(type + " " + connected);
    private final Vehicle vehicle = new Vehicle();
    private volatile IOException connectFailure;

    @Before
    public void startBus() {
        // as MapController starts it
        bus.start(context);
        bus.setUavCallback(new UavCallbackImpl());
        bus.registerMessageListener(20, messageListener);
        bus.registerConnectionListener(20, connectionListener);
    }

    @After
    public void stop() {
        WifiConnection.getInstance().disconnect();
        bus.stop();
        vehicle.close();
    }

    /** Enters the address in the Wi-Fi settings dialog and saves it. */
    private void saveWifiSettings(int port) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WifiConnection.getInstance().showConfigDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.syd_wifi_ip)).setText("127.0.0.1");
        ((EditText) dialog.findViewById(R.id.syd_wifi_port)).setText(String.valueOf(port));
        dialog.findViewById(R.id.syd_wifi_save).performClick();
    }

    /** What the Wi-Fi card of the connection dialog does: connect off the UI thread to the saved address. */
    private Thread connectToSavedAddress() {
        Thread thread = new Thread(() -> {
            try {
                WifiConnection.getInstance().connect(AppPreferences.getString(context, "sydIpKey", "192.168.1.222"),
                        AppPreferences.getInt(context, "sydPortKey", 6666));
            } catch (IOException e) {
                connectFailure = e;
            }
        });
        thread.start();
        return thread;
    }

    private MavlinkMessage nextPayload(Class<?> type) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            MavlinkMessage packet = packets.poll(1, TimeUnit.SECONDS);
            if (packet != null && type.isInstance(packet.getPayload())) {
                return packet;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void wifiLinkBringsTelemetryAndArmsTheVehicle() throws Exception {
        saveWifiSettings(vehicle.listenTcp(0));
        Thread link = connectToSavedAddress();
        assertEquals("2 true", statuses.poll(5, TimeUnit.SECONDS));

        Set<String> seen = new HashSet<>();
        while (seen.size() < 6) {
            MavlinkMessage packet = packets.poll(5, TimeUnit.SECONDS);
            if (packet == null) {
                fail("telemetry seen: " + seen);
            }
            seen.add(packet.getPayload().getClass().getSimpleName());
        }
        assertEquals(Set.of("Heartbeat", "SysStatus", "GpsRawInt", "GlobalPositionInt", "Attitude", "Statustext"), seen);

        // the arm command as the status bar's unlock slider builds it
        MessageSender.send(new CommandLong.Builder().targetSystem(1).targetComponent(0)
                .command(MavCmd.MAV_CMD_COMPONENT_ARM_DISARM).param1(1f).build());
        Heartbeat heartbeat;
        do {
            heartbeat = (Heartbeat) nextPayload(Heartbeat.class).getPayload();
        } while (!heartbeat.baseMode().flagsEnabled(MavModeFlag.MAV_MODE_FLAG_SAFETY_ARMED));
        assertTrue(vehicle.isArmed());

        WifiConnection.getInstance().disconnect();
        assertEquals("2 false", statuses.poll(5, TimeUnit.SECONDS));
        link.join(5000);
        assertFalse(ConnectionState.wifiConnected);
    }

    @Test
    public void aPortWhereNothingListensFailsTheConnection() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        saveWifiSettings(port);
        connectToSavedAddress().join(5000);
        assertTrue(connectFailure != null);
        assertTrue(statuses.isEmpty());
        assertFalse(ConnectionState.wifiConnected);
    }
}
