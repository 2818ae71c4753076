package app.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.connection.ConnectionListener;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.connection.MessageListener;
import com.caldarel.uav.state.UavCallbackImpl;
import com.caldarel.uav.tools.MqttBroker;

import io.moquette.broker.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import vehicle.CloudLink;
import vehicle.Vehicle;

@RunWith(RobolectricTestRunner.class)
public class MqttLinkTest {
    private static final String SN = "UAV001";
    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectionEventBus bus = ConnectionEventBus.getInstance();
    private final BlockingQueue<String> texts = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> statuses = new LinkedBlockingQueue<>();
    private final MessageListener messageListener = (text, packet, bean) -> {
        if (!TextUtils.isEmpty(text)) {
            texts.add(text);
        }
    };
    private final ConnectionListener connectionListener = (type, connected) -> statuses.add(type + " " + connected);
    private final Vehicle vehicle = new Vehicle();
    private Server broker;
    private CloudLink cloudLink;

    @Before
    public void start() throws Exception {
        broker = MqttBroker.start();
        cloudLink = new CloudLink(vehicle, "tcp://cloud.fleet.example:1883", SN);
        // as MapController starts it
        bus.start(context);
        bus.setUavCallback(new UavCallbackImpl());
        bus.registerMessageListener(20, messageListener);
        bus.registerConnectionListener(20, connectionListener);
    }

    @After
    public void stop() {
        MqttManager.getInstance(context).disconnect();
        bus.stop();
        if (cloudLink != null) {
            cloudLink.close();
        }
        vehicle.close();
        if (broker != null) {
            broker.stopServer();
        }
    }

    /** What the MQTT card of the connection dialog does. */
    private void connect() {
        MqttManager.getInstance(context).setListener(new UavCallbackImpl());
        MqttManager.getInstance(context).connect();
    }

    /** The next item within the time, running meanwhile what the link hands to the main thread. */
    private static String next(BlockingQueue<String> queue, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String item = queue.poll(50, TimeUnit.MILLISECONDS);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    private void awaitText(String expected) throws InterruptedException {
        String text;
        do {
            text = next(texts, 5000);
        } while (text != null && !text.equals(expected));
        assertEquals(expected, text);
    }

    @Test
    public void cloudLinkBringsTelemetryAndCarriesCommands() throws Exception {
        connect();
        assertEquals("3 true", next(statuses, 5000));
        assertTrue(ConnectionState.mqttConnected);

        // the device settings ask the vehicle to start reporting
        MqttManager.getInstance(context).publish("{\"start\":1}", "EC" + SN + "/PUT/setup", 1, false);
        Set<String> seen = new HashSet<>();
        while (seen.size() < 4) {
            String text = next(texts, 5000);
            if (text == null) {
                throw new AssertionError("telemetry seen: " + seen);
            }
            seen.add(text.startsWith("4 ") ? "cur" : text.startsWith("5 ") ? "vol"
                    : text.contains("GpsState") ? "gps" : text.contains("\"arm\":0") ? "hb" : text);
            if (text.contains("GpsState")) {
                assertEquals("{\"GpsState\":1,\"latitude\":31.2304,\"longitude\":121.4737}", text);
            }
        }
        assertEquals(Set.of("cur", "vol", "gps", "hb"), seen);

        // as the status bar's unlock slider and the joystick publish them
        MqttManager.getInstance(context).publish("{\"arm\":1}", "EC" + SN + "/PUT/arm", 2, false);
        awaitText("{\"sn\":\"UAV001\",\"arm\":1}");
        assertTrue(vehicle.isArmed());
        MqttManager.getInstance(context).publish("{\"x\":10,\"y\":-20}", "EC" + SN + "/PUT/ctrl", 0, false);
        awaitText("{\"sn\":\"UAV001\",\"x\":10,\"y\":-20}");

        // (the long press on the MQTT card, which ends the delivery, is driven from the map screen: ConnectionPanelTest)
        MqttManager.getInstance(context).disconnect();
        cloudLink.close();
        cloudLink = null;
        broker.stopServer();
        broker = null;
        connect();
        assertEquals("3 false", next(statuses, 5000));
        assertFalse(ConnectionState.mqttConnected);
    }
}
