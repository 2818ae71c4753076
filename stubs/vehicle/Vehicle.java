// Stand-in for the vehicle (a device, not software that can be had): a MAVLink autopilot serving
// stream pairs, here over TCP for the Wi-Fi link. Every second it sends heartbeat, sys status, GPS
// raw, global position and attitude on each open link, a status text when a link opens and when it
// arms or disarms, and it answers COMMAND_LONG as a vehicle would: arm/disarm, acked; others
// unsupported.
package vehicle;

import io.dronefleet.mavlink.MavlinkConnection;
import io.dronefleet.mavlink.MavlinkMessage;
import io.dronefleet.mavlink.common.Attitude;
import io.dronefleet.mavlink.common.CommandAck;
import io.dronefleet.mavlink.common.CommandLong;
import io.dronefleet.mavlink.common.GlobalPositionInt;
import io.dronefleet.mavlink.common.GpsFixType;
import io.dronefleet.mavlink.common.GpsRawInt;
import io.dronefleet.mavlink.common.Heartbeat;
import io.dronefleet.mavlink.common.MavAutopilot;
import io.dronefleet.mavlink.common.MavCmd;
import io.dronefleet.mavlink.common.MavModeFlag;
import io.dronefleet.mavlink.common.MavResult;
import io.dronefleet.mavlink.common.MavSeverity;
import io.dronefleet.mavlink.common.MavState;
import io.dronefleet.mavlink.common.MavType;
import io.dronefleet.mavlink.common.Statustext;
import io.dronefleet.mavlink.common.SysStatus;
import io.dronefleet.mavlink.util.EnumValue;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Vehicle implements Closeable {
    public static final int SYSTEM_ID = 1;
    public static final int COMPONENT_ID = 1;

    /** Where the vehicle stands: 31.2304 N, 121.4737 E, 10 m up. */
    private static final int LAT = 312304000;
    private static final int LON = 1214737000;
    private static final int ALT_MM = 10000;

    private final long bootTime = System.currentTimeMillis();
    private final List<MavlinkConnection> links = new CopyOnWriteArrayList<>();
    private final List<Closeable> resources = new CopyOnWriteArrayList<>();
    private volatile boolean armed;
    private volatile boolean closed;

    public Vehicle() {
        daemon(() -> {
            while (!closed) {
                for (MavlinkConnection link : links) {
                    try {
                        sendTelemetry(link);
                    } catch (IOException e) {
                        links.remove(link);
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "vehicle");
        thread.setDaemon(true);
        thread.start();
    }

    public boolean isArmed() {
        return armed;
    }

    /**
     * Listens on the loopback address; port 0 takes a free one. Returns the port.
     */
    public int listenTcp(int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 4, InetAddress.getLoopbackAddress());
        resources.add(server);
        daemon(() -> {
            while (!closed) {
                try {
                    Socket socket = server.accept();
                    resources.add(socket);
                    serve(socket.getInputStream(), socket.getOutputStream());
                } catch (IOException e) {
                    return;
                }
            }
        });
        return server.getLocalPort();
    }

    /**
     * Serves one link on a stream pair, on a thread of its own, until the stream ends.
     */
    public void serve(InputStream in, OutputStream out) {
        MavlinkConnection link = MavlinkConnection.create(in, out);
        daemon(() -> {
            try {
                statusText(link, "飞控就绪");
                links.add(link);
                while (!closed) {
                    handle(link, link.next());
                }
            } catch (IOException e) {
                // the link is gone
            } finally {
                links.remove(link);
            }
        });
    }

    private void handle(MavlinkConnection link, MavlinkMessage<?> message) throws IOException {
        if (!(message.getPayload() instanceof CommandLong)) {
            missions.handle(link, message);
            return;
        }
        CommandLong command = (CommandLong) message.getPayload();
        if (command.targetSystem() != 0 && command.targetSystem() != SYSTEM_ID) {
            return;
        }
        MavResult result = MavResult.MAV_RESULT_UNSUPPORTED;
        if (command.command().entry() == MavCmd.MAV_CMD_COMPONENT_ARM_DISARM) {
            armed = command.param1() == 1;
            result = MavResult.MAV_RESULT_ACCEPTED;
        }
        link.send2(SYSTEM_ID, COMPONENT_ID, CommandAck.builder()
                .command(command.command())
                .result(result)
                .targetSystem(message.getOriginSystemId())
                .targetComponent(message.getOriginComponentId())
                .build());
        if (result == MavResult.MAV_RESULT_ACCEPTED) {
            statusText(link, armed ? "已解锁" : "已上锁");
        }
    }

    private void statusText(MavlinkConnection link, String text) throws IOException {
        link.send2(SYSTEM_ID, COMPONENT_ID, Statustext.builder()
                .severity(MavSeverity.MAV_SEVERITY_INFO)
                .text(text)
                .build());
    }

    /** The mission the app uploaded (MISSION_COUNT, MISSION_REQUEST_INT, MISSION_ITEM_INT, MISSION_ACK). */
    public final MissionReceiver missions = new MissionReceiver();
    /** Where the vehicle is now, in 1e-7 degrees; it starts at LAT, LON. */
    private volatile int lat = LAT;
    private volatile int lon = LON;

    /** Carries the vehicle to another place (degrees); its telemetry tells it from the next second. */
    public void moveTo(double latitude, double longitude) {
        lat = (int) Math.round(latitude * 1e7);
        lon = (int) Math.round(longitude * 1e7);
    }

    private void sendTelemetry(MavlinkConnection link) throws IOException {
        long timeBootMs = System.currentTimeMillis() - bootTime;
        link.send2(SYSTEM_ID, COMPONENT_ID, Heartbeat.builder()
                .type(MavType.MAV_TYPE_QUADROTOR)
                .autopilot(MavAutopilot.MAV_AUTOPILOT_GENERIC)
                .baseMode(armed
                        ? EnumValue.create(MavModeFlag.MAV_MODE_FLAG_CUSTOM_MODE_ENABLED, MavModeFlag.MAV_MODE_FLAG_SAFETY_ARMED)
                        : EnumValue.create(MavModeFlag.MAV_MODE_FLAG_CUSTOM_MODE_ENABLED))
                .systemStatus(armed ? MavState.MAV_STATE_ACTIVE : MavState.MAV_STATE_STANDBY)
                .mavlinkVersion(3)
                .build());
        link.send2(SYSTEM_ID, COMPONENT_ID, SysStatus.builder()
                .voltageBattery(armed ? 12300 : 12600)
                .currentBattery(armed ? 1500 : 50)
                .batteryRemaining(80)
                .build());
        link.send2(SYSTEM_ID, COMPONENT_ID, GpsRawInt.builder()
                .timeUsec(BigInteger.valueOf(timeBootMs * 1000))
                .fixType(GpsFixType.GPS_FIX_TYPE_3D_FIX)
                .lat(lat)
                .lon(lon)
                .alt(ALT_MM)
                .eph(80)
                .epv(120)
                .satellitesVisible(12)
                .build());
        link.send2(SYSTEM_ID, COMPONENT_ID, GlobalPositionInt.builder()
                .timeBootMs(timeBootMs)
                .lat(lat)
                .lon(lon)
                .alt(ALT_MM)
                .relativeAlt(ALT_MM)
                .hdg(9000)
                .build());
        link.send2(SYSTEM_ID, COMPONENT_ID, Attitude.builder()
                .timeBootMs(timeBootMs)
                .yaw((float) Math.toRadians(90))
                .build());
    }

    @Override
    public void close() {
        closed = true;
        for (Closeable resource : resources) {
            try {
                resource.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
