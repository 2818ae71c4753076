/*
 * Unit tests of ConnectionEventBus dispatch: listeners registered under keys, and which link types
 * and source systems reach them. A real heartbeat frame is built by encoding it and parsing it
 * back, so it carries an origin system id as a received packet would. The bus is a singleton, so
 * it is stopped and its counter listener cleared after every test.
 */
package com.caldarel.uav.bus;

import static org.junit.Assert.assertEquals;

import com.caldarel.uav.connection.MessageListener;

import io.dronefleet.mavlink.MavlinkConnection;
import io.dronefleet.mavlink.MavlinkMessage;
import io.dronefleet.mavlink.common.Heartbeat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectionEventBusTest {
    private final ConnectionEventBus bus = ConnectionEventBus.getInstance();
    private final List<String> received = new ArrayList<>();
    /**
     * Records "packet <origin system>" for a packet and the raw text otherwise.
     */
    private final MessageListener listener = (text, packet, bean) ->
            received.add(packet != null ? "packet " + packet.getOriginSystemId() : text);

    /** A heartbeat as it arrives on a link from the given system. */
    private static MavlinkMessage heartbeatFrom(int systemId) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // send2 writes a frame from the given system with component 1; parsing it with a second
        // connection yields a message whose origin is that system.
        MavlinkConnection.create(null, out).send2(systemId, 1, Heartbeat.builder().build());
        return MavlinkConnection.create(new ByteArrayInputStream(out.toByteArray()), null).next();
    }

    @After
    public void stopBus() {
        bus.stop();
        bus.setCounterListener(null);
    }

    @Test
    public void aListenerRegisteredUnderTwoKeysIsCalledOnceUntilUnregistered() {
        bus.registerMessageListener(1, listener);
        bus.registerMessageListener(2, listener);
        // A null listener under key 3 must not break dispatch.
        bus.registerMessageListener(3, null);
        bus.dispatchText(0, "a");
        bus.unregisterMessageListener(1, listener);
        bus.dispatchText(0, "b");
        // "a" arrives once although the listener sits under two keys, and "b" not at all:
        // unregistering under key 1 removes it even while key 2 still holds it.
        assertEquals(List.of("a"), received);
    }

    @Test
    public void onlyType0PacketsFromSystem1ReachListenersAndAreCounted() throws IOException {
        List<Long> accepted = new ArrayList<>();
        bus.setCounterListener(accepted::add);
        bus.registerMessageListener(1, listener);
        bus.dispatchMessage(0, heartbeatFrom(1));
        bus.dispatchMessage(0, heartbeatFrom(2));
        bus.dispatchMessage(1, heartbeatFrom(1));
        bus.dispatchText(2, "dropped");
        assertEquals(List.of("packet 1"), received);
        // Of three heartbeats, only the one on type 0 from system 1 is passed on, and the counter
        // is called exactly once, for that one.
        assertEquals(1, accepted.size());
    }
}
