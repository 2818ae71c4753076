/*
 * Robolectric test that a failed MQTT connection is reported through ConnectionEventBus. Before
 * each test the bus singleton is started with a connection listener under key 20, which turns each
 * report into "type connected" text. MqttManager then connects with no broker reachable, and the
 * test waits for "3 false" and checks ConnectionState.mqttConnected. After each test the MQTT link
 * is disconnected before the bus stops, so the next test starts from a stopped bus.
 */
package app.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.connection.ConnectionListener;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.state.UavCallbackImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MqttLinkTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectionEventBus bus = ConnectionEventBus.getInstance();
    /**
     * A blocking queue, because the listener may be called off the test thread while nextStatus
     * waits on it.
     */
    private final BlockingQueue<String> statuses = new LinkedBlockingQueue<>();
    private final ConnectionListener connectionListener = (type, connected) -> statuses.add(type + " " + connected);

    @Before
    public void start() {
        // as MapController starts it
        bus.start(context);
        bus.setUavCallback(new UavCallbackImpl());
        bus.registerConnectionListener(20, connectionListener);
    }

    @After
    public void stop() {
        MqttManager.getInstance(context).disconnect();
        bus.stop();
    }

    /** The next status within five seconds, running meanwhile what the link hands to the main thread. */
    private String nextStatus() throws InterruptedException {
        // Alternates idling the main looper with a 50 ms poll until a status appears; after five
        // seconds it returns null, which fails the caller's equality check.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String item = statuses.poll(50, TimeUnit.MILLISECONDS);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void withoutABrokerTheLinkIsReportedDown() throws Exception {
        // what the MQTT card of the connection dialog does
        MqttManager.getInstance(context).setListener(new UavCallbackImpl());
        MqttManager.getInstance(context).connect();
        assertEquals("3 false", nextStatus());
        assertFalse(ConnectionState.mqttConnected);
    }
}
