// Stand-in for the vehicle (a device): what it takes from the ground station besides commands. It flies by the
// sticks of MANUAL_CONTROL addressed to it (the last values are kept, and how many came) and hands the RTCM
// corrections of GPS_RTCM_DATA on to its GPS receiver, piece after piece in the order they come.
package vehicle;

import io.dronefleet.mavlink.common.GpsRtcmData;
import io.dronefleet.mavlink.common.ManualControl;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class Inputs {
    private volatile ManualControl stick;
    private final AtomicInteger stickMessages = new AtomicInteger();
    private final ByteArrayOutputStream gpsReceiver = new ByteArrayOutputStream();

    void take(Object payload) {
        if (payload instanceof ManualControl && ((ManualControl) payload).target() == Vehicle.SYSTEM_ID) {
            stick = (ManualControl) payload;
            stickMessages.incrementAndGet();
        } else if (payload instanceof GpsRtcmData) {
            GpsRtcmData pieces = (GpsRtcmData) payload;
            synchronized (gpsReceiver) {
                gpsReceiver.write(pieces.data(), 0, pieces.len());
            }
        }
    }

    /** The last sticks taken, or null. */
    public ManualControl stick() {
        return stick;
    }

    public int stickMessages() {
        return stickMessages.get();
    }

    /** The corrections handed to the GPS receiver so far. */
    public byte[] corrections() {
        synchronized (gpsReceiver) {
            return gpsReceiver.toByteArray();
        }
    }
}
