// Stand-in for the vehicle's mission side (part of the vehicle stand-in, see Vehicle): it takes a mission by
// the MAVLink mission protocol. On MISSION_COUNT it asks for the items one by one with MISSION_REQUEST_INT and
// keeps each MISSION_ITEM_INT of the sequence number it asked for; an item that does not come within a second
// is asked for again, up to five times, after which the upload is cancelled. With every item in it answers
// MISSION_ACK accepted and holds the mission.
package vehicle;

import io.dronefleet.mavlink.MavlinkConnection;
import io.dronefleet.mavlink.MavlinkMessage;
import io.dronefleet.mavlink.common.MavMissionResult;
import io.dronefleet.mavlink.common.MavMissionType;
import io.dronefleet.mavlink.common.MissionAck;
import io.dronefleet.mavlink.common.MissionCount;
import io.dronefleet.mavlink.common.MissionItemInt;
import io.dronefleet.mavlink.common.MissionRequestInt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MissionReceiver {
    private static final int TRIES = 5;

    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "vehicle mission");
        thread.setDaemon(true);
        return thread;
    });
    private volatile List<MissionItemInt> mission = new ArrayList<>();
    private MavlinkConnection link;
    private int system;
    private int component;
    private MissionItemInt[] items;
    private int next;
    private int tries;
    private ScheduledFuture<?> retry;

    /** The mission last taken whole, in sequence order. */
    public List<MissionItemInt> getMission() {
        return mission;
    }

    /** Takes the mission protocol's messages; any other it leaves alone. */
    synchronized void handle(MavlinkConnection link, MavlinkMessage<?> message) throws IOException {
        Object payload = message.getPayload();
        if (payload instanceof MissionCount) {
            this.link = link;
            system = message.getOriginSystemId();
            component = message.getOriginComponentId();
            items = new MissionItemInt[((MissionCount) payload).count()];
            next = 0;
            if (items.length == 0) {
                finish(MavMissionResult.MAV_MISSION_ACCEPTED);
            } else {
                request();
            }
        } else if (payload instanceof MissionItemInt) {
            MissionItemInt item = (MissionItemInt) payload;
            if (items != null && link == this.link && item.seq() == next) {
                items[next++] = item;
                if (next == items.length) {
                    finish(MavMissionResult.MAV_MISSION_ACCEPTED);
                } else {
                    request();
                }
            }
        }
    }

    private void request() throws IOException {
        if (retry != null) {
            retry.cancel(false);
        }
        tries = 0;
        ask();
    }

    private void ask() throws IOException {
        tries++;
        link.send2(Vehicle.SYSTEM_ID, Vehicle.COMPONENT_ID, MissionRequestInt.builder()
                .targetSystem(system)
                .targetComponent(component)
                .seq(next)
                .missionType(MavMissionType.MAV_MISSION_TYPE_MISSION)
                .build());
        int asked = next;
        MissionItemInt[] upload = items;
        retry = timer.schedule(() -> askAgain(upload, asked), 1, TimeUnit.SECONDS);
    }

    private synchronized void askAgain(MissionItemInt[] upload, int asked) {
        if (items != upload || next != asked) {
            return;
        }
        try {
            if (tries < TRIES) {
                ask();
            } else {
                finish(MavMissionResult.MAV_MISSION_OPERATION_CANCELLED);
            }
        } catch (IOException e) {
            items = null;
        }
    }

    private void finish(MavMissionResult result) throws IOException {
        if (retry != null) {
            retry.cancel(false);
        }
        if (result == MavMissionResult.MAV_MISSION_ACCEPTED) {
            mission = Arrays.asList(items);
        }
        items = null;
        link.send2(Vehicle.SYSTEM_ID, Vehicle.COMPONENT_ID, MissionAck.builder()
                .targetSystem(system)
                .targetComponent(component)
                .type(result)
                .missionType(MavMissionType.MAV_MISSION_TYPE_MISSION)
                .build());
    }
}
