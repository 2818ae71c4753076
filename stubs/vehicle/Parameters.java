// Stand-in for the vehicle's parameters (part of the vehicle stand-in, see Vehicle): on PARAM_REQUEST_LIST it
// sends its whole list, one PARAM_VALUE each (name, value, index and count), paced as over a telemetry radio.
// A test can make the list stop short: the vehicle then sends only the first so many, each still telling the
// whole count.
package vehicle;

import io.dronefleet.mavlink.MavlinkConnection;
import io.dronefleet.mavlink.MavlinkMessage;
import io.dronefleet.mavlink.common.MavParamType;
import io.dronefleet.mavlink.common.ParamRequestList;
import io.dronefleet.mavlink.common.ParamValue;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class Parameters {
    /** About one PARAM_VALUE a 5 ms, as a 57600 baud radio carries them. */
    private static final long PACE_MILLIS = 5;

    private final Map<String, Float> values = new LinkedHashMap<>();
    private volatile int stopAfter = Integer.MAX_VALUE;

    Parameters() {
        values.put("SYSID_THISMAV", 1f);
        values.put("FRAME_CLASS", 1f);
        values.put("FRAME_TYPE", 1f);
        for (int i = 1; i <= 16; i++) {
            values.put("RC" + i + "_MIN", 1100f);
            values.put("RC" + i + "_MAX", 1900f);
            values.put("RC" + i + "_TRIM", 1500f);
        }
        for (int i = 1; i <= 16; i++) {
            values.put("SERVO" + i + "_MIN", 1100f);
            values.put("SERVO" + i + "_MAX", 1900f);
            values.put("SERVO" + i + "_TRIM", 1500f);
            values.put("SERVO" + i + "_FUNCTION", i <= 4 ? 32f + i : 0f);
        }
    }

    /** How many parameters the vehicle has. */
    public int count() {
        return values.size();
    }

    /** From now on the list stops after the first count parameters. */
    public void stopAfter(int count) {
        stopAfter = count;
    }

    void handle(MavlinkConnection link, MavlinkMessage<?> message) {
        if (!(message.getPayload() instanceof ParamRequestList)
                || ((ParamRequestList) message.getPayload()).targetSystem() != Vehicle.SYSTEM_ID) {
            return;
        }
        // The cut is read once for each request, and a list that stops short still gives the full
        // count in every PARAM_VALUE. A MAVLink receiver then asks for the missing indices with
        // PARAM_REQUEST_READ. This vehicle answers that only for CRUISE_SPEED by name, whereas a
        // MAVLink autopilot answers a request for any index.
        int last = Math.min(stopAfter, values.size());
        Thread thread = new Thread(() -> {
            int index = 0;
            try {
                for (Map.Entry<String, Float> value : values.entrySet()) {
                    if (index == last) {
                        return;
                    }
                    link.send2(Vehicle.SYSTEM_ID, Vehicle.COMPONENT_ID, ParamValue.builder()
                            .paramId(value.getKey())
                            .paramValue(value.getValue())
                            .paramType(MavParamType.MAV_PARAM_TYPE_REAL32)
                            .paramCount(values.size())
                            .paramIndex(index++)
                            .build());
                    Thread.sleep(PACE_MILLIS);
                }
            } catch (IOException | InterruptedException e) {
                // the link is gone
            }
        }, "vehicle parameters");
        thread.setDaemon(true);
        thread.start();
    }
}
