// Stand-in for the vehicle (a device, not software that can be had): a MAVLink autopilot serving
// stream pairs, here over TCP for the Wi-Fi link. Every second it sends heartbeat, sys status, GPS
// raw, global position and attitude on each open link, a status text when a link opens and when it
// arms or disarms, and it answers COMMAND_LONG as a vehicle would: arm/disarm, acked; others
// unsupported. It also speaks the vendor's byte frames, new (AF BF, crc, body, 9E) or old (AB FA,
// 14 bytes): every second its status frames on each link (its place; old: flow, speed, state, voltage), tunnelled in BLUETOOTH_PAYLOAD on MAVLink
// links or as they are on a frame link (the Bluetooth socket in socket mode); the frames it receives
// either way are checked by their CRC, queued and applied to its task devices (TaskDevices), which
// answer through the same link. On the USB link it is also the radio module that
// the app polls for video (the camera's H.264) and for what the vehicle sends: vendor frames and a
// GGA sentence every second.
package vehicle;

import app.protocol.codes.CommandCodes;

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
import io.dronefleet.mavlink.common.MavParamType;
import io.dronefleet.mavlink.common.MavResult;
import io.dronefleet.mavlink.common.MavSeverity;
import io.dronefleet.mavlink.common.MavState;
import io.dronefleet.mavlink.common.MavType;
import io.dronefleet.mavlink.common.ParamRequestRead;
import io.dronefleet.mavlink.common.ParamSet;
import io.dronefleet.mavlink.common.ParamValue;
import io.dronefleet.mavlink.common.Statustext;
import io.dronefleet.mavlink.common.SysStatus;
import io.dronefleet.mavlink.util.EnumValue;

import protocol.message.BluetoothPayload;
import protocol.message.SydDialect;

import util.codec.CrcUtils;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Vehicle implements Closeable {
    public static final int SYSTEM_ID = 1;
    public static final int COMPONENT_ID = 1;
    public static final int CAMERA_WIDTH = 96;
    public static final int CAMERA_HEIGHT = 64;

    /** Where the vehicle starts: 31.2304 N, 121.4737 E, 10 m up. */
    private static final int LAT = 312304000;
    private static final int LON = 1214737000;
    private static final int ALT_MM = 10000;

    private final long bootTime = System.currentTimeMillis();
    private final List<MavlinkConnection> links = new CopyOnWriteArrayList<>();
    private final List<Closeable> resources = new CopyOnWriteArrayList<>();
    private final List<FrameLink> frameLinks = new CopyOnWriteArrayList<>();
    private final List<FrameLink> gpsLinks = new CopyOnWriteArrayList<>();
    private final BlockingQueue<byte[]> vendorFrames = new LinkedBlockingQueue<>();
    private final Inputs inputs = new Inputs();
    private final TaskDevices tasks = new TaskDevices(this);
    private volatile boolean armed;
    private volatile boolean closed;
    private volatile boolean newFrames = true;
    private int frameSequence;
    private final Board board = new Board();

    /**
     * One way to the app for vendor frames.
     */
    interface FrameLink {
        void send(byte[] frame) throws IOException;
    }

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
                for (FrameLink link : frameLinks) {
                    try {
                        for (byte[] frame : statusFrames()) {
                            link.send(frame);
                        }
                    } catch (IOException e) {
                        frameLinks.remove(link);
                    }
                }
                for (FrameLink link : gpsLinks) {
                    try {
                        link.send(gga("GP").getBytes(StandardCharsets.US_ASCII));
                    } catch (IOException e) {
                        gpsLinks.remove(link);
                    }
                }
                try {
                    // Every stream goes out at this fixed rate of once a second. A MAVLink
                    // autopilot lets a ground station change its message rates with
                    // MAV_CMD_SET_MESSAGE_INTERVAL, but this vehicle acks that command as
                    // unsupported and keeps the same pace.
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

    public Inputs inputs() {
        return inputs;
    }

    /**
     * The frame format it sends: new (true, the default) or old.
     */
    public void setNewFrames(boolean newFrames) {
        this.newFrames = newFrames;
    }

    /**
     * The next vendor frame received from the app, whole; null if none comes in time.
     */
    public byte[] nextVendorFrame(long timeoutMillis) throws InterruptedException {
        return vendorFrames.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    /** Its control board: the settings it was sent and its firmware. */
    public Board board() {
        return board;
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
        resources.add(in);
        resources.add(out);
        MavlinkConnection link = SydDialect.create(in, out);
        FrameLink frames = frame -> link.send2(SYSTEM_ID, COMPONENT_ID, BluetoothPayload.builder().data(frame).build());
        FrameReader reader = new FrameReader(frames);
        daemon(() -> {
            try {
                statusText(link, "飞控就绪");
                links.add(link);
                frameLinks.add(frames);
                while (!closed) {
                    MavlinkMessage<?> message = link.next();
                    if (message.getPayload() instanceof BluetoothPayload) {
                        byte[] data = ((BluetoothPayload) message.getPayload()).getData();
                        reader.feed(data, data.length);
                    } else {
                        handle(link, message);
                    }
                }
            } catch (IOException e) {
                // the link is gone
            } finally {
                links.remove(link);
                frameLinks.remove(frames);
            }
        });
    }

    /**
     * Serves one link that carries the vendor frames as they are, on a thread of its own, until the
     * stream ends.
     */
    public void serveFrames(InputStream in, OutputStream out) {
        resources.add(in);
        resources.add(out);
        FrameLink frames = frame -> {
            synchronized (out) {
                out.write(frame);
                out.flush();
            }
        };
        FrameReader reader = new FrameReader(frames);
        frameLinks.add(frames);
        daemon(() -> {
            byte[] buffer = new byte[256];
            try {
                int count;
                while (!closed && (count = in.read(buffer)) != -1) {
                    reader.feed(buffer, count);
                }
            } catch (IOException e) {
                // the link is gone
            } finally {
                frameLinks.remove(frames);
            }
        });
    }

    /**
     * Serves the radio module of the USB link on a thread of its own, until the stream ends. Each
     * poll of the app (FF 02 00 55, data length, type, data) gets one 512-byte frame back (FF,
     * length, type, data): type A3 with one thing the vehicle sends, else A5 with the camera's
     * stream; with nothing to send, an empty A5 after 20 ms. A poll of type A3 brings the app's
     * vendor frames.
     */
    public void serveRadio(InputStream in, OutputStream out) {
        resources.add(in);
        resources.add(out);
        LinkedList<byte[]> replies = new LinkedList<>();
        FrameLink link = frame -> {
            synchronized (replies) {
                replies.add(frame);
            }
        };
        FrameReader reader = new FrameReader(link);
        frameLinks.add(link);
        gpsLinks.add(link);
        daemon(() -> {
            DataInputStream polls = new DataInputStream(in);
            Camera camera = new Camera();
            byte[] header = new byte[6];
            byte[] video = new byte[0];
            try {
                while (!closed) {
                    polls.readFully(header);
                    byte[] data = new byte[header[4] & 0xFF];
                    polls.readFully(data);
                    if (header[5] == (byte) 0xA3) {
                        reader.feed(data, data.length);
                    }
                    byte[] reply;
                    synchronized (replies) {
                        reply = replies.poll();
                        if (reply != null && reply.length > 508) {
                            replies.addFirst(Arrays.copyOfRange(reply, 508, reply.length));
                            reply = Arrays.copyOf(reply, 508);
                        }
                    }
                    if (reply == null && video.length == 0) {
                        video = camera.next();
                    }
                    if (reply != null) {
                        out.write(radioFrame(0xA3, reply, reply.length));
                    } else {
                        if (video.length == 0) {
                            Thread.sleep(20);
                        }
                        int length = Math.min(video.length, 508);
                        out.write(radioFrame(0xA5, video, length));
                        video = Arrays.copyOfRange(video, length, video.length);
                    }
                    out.flush();
                }
            } catch (IOException | InterruptedException e) {
                // the link is gone
            } finally {
                frameLinks.remove(link);
                gpsLinks.remove(link);
            }
        });
    }

    private static byte[] radioFrame(int type, byte[] data, int length) {
        byte[] frame = new byte[512];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) (length >> 8);
        frame[2] = (byte) length;
        frame[3] = (byte) type;
        System.arraycopy(data, 0, frame, 4, length);
        return frame;
    }

    /**
     * The vehicle's camera: a still grey picture, each one a key frame, ten a second at most.
     */
    private static final class Camera {
        private final H264Encoder encoder = H264Encoder.createH264Encoder();
        private final Picture picture = Picture.create(CAMERA_WIDTH, CAMERA_HEIGHT, ColorSpace.YUV420J);
        private long last;

        Camera() {
            encoder.setKeyInterval(1);
        }

        byte[] next() {
            long now = System.currentTimeMillis();
            if (now - last < 100) {
                return new byte[0];
            }
            last = now;
            ByteBuffer encoded = encoder.encodeFrame(picture,
                    ByteBuffer.allocate(encoder.estimateBufferSize(picture))).getData();
            byte[] bytes = new byte[encoded.remaining()];
            encoded.get(bytes);
            return bytes;
        }
    }

    /** Its cruise speed (m/s): the CRUISE_SPEED parameter it answers PARAM_REQUEST_READ with and PARAM_SET sets. */
    public volatile float cruiseSpeed = 5f;

    /** Its GNSS receiver reports the fix once ($GNGGA) on each link that carries the vendor frames as they are. */
    public void reportFix() throws IOException {
        for (FrameLink link : frameLinks) {
            link.send(gga("GN").getBytes(StandardCharsets.US_ASCII));
        }
    }

    /**
     * Where the vehicle stands as an NMEA GGA sentence (GPS fix, 12 satellites) with its checksum.
     */
    private String gga(String talker) {
        double lat = this.lat / 1e7;
        double lon = this.lon / 1e7;
        String body = String.format(Locale.US, talker + "GGA,%tH%<tM%<tS.00,%02d%07.4f,N,%03d%07.4f,E,1,12,0.8,%.1f,M,0.0,M,,",
                ZonedDateTime.now(ZoneOffset.UTC), (int) lat, lat % 1 * 60, (int) lon, lon % 1 * 60, ALT_MM / 1000.0);
        int checksum = 0;
        for (char c : body.toCharArray()) {
            checksum ^= c;
        }
        return String.format(Locale.US, "$%s*%02X\r\n", body, checksum);
    }

    /**
     * A vendor frame from the app, whole and checked. Answers go back through the link it came on.
     */
    private void handleVendor(FrameLink link, byte[] frame) {
        vendorFrames.add(frame);
        try {
            for (byte[] answer : tasks.apply(frame)) {
                link.send(answer);
            }
            board.take(frame, link);
        } catch (IOException e) {
            // the link is gone
        }
    }

    /**
     * Picks the vendor frames out of the bytes the app sends: new ones end at a 9E after which the
     * body's CRC matches, old ones are 14 bytes with the CRC of the first 12.
     */
    private final class FrameReader {
        private final FrameLink link;
        private final ByteArrayOutputStream frame = new ByteArrayOutputStream();

        FrameReader(FrameLink link) {
            this.link = link;
        }

        void feed(byte[] data, int length) {
            for (int i = 0; i < length; i++) {
                add(data[i]);
            }
        }

        private void add(byte b) {
            byte first = frame.size() > 0 ? frame.toByteArray()[0] : b;
            boolean fits = frame.size() == 0 ? b == (byte) 0xAF || b == (byte) 0xAB
                    : frame.size() > 1 || b == (first == (byte) 0xAF ? (byte) 0xBF : (byte) 0xFA);
            if (!fits) {
                frame.reset();
                if (b == (byte) 0xAF || b == (byte) 0xAB) {
                    frame.write(b);
                }
                return;
            }
            frame.write(b);
            byte[] bytes = frame.toByteArray();
            boolean whole = first == (byte) 0xAB
                    ? bytes.length == 14 && crcMatches(bytes, 0, 12, 12)
                    : b == (byte) 0x9E && bytes.length > 5 && crcMatches(bytes, 4, bytes.length - 5, 2);
            if (whole) {
                frame.reset();
                handleVendor(link, bytes);
            } else if (first == (byte) 0xAB && bytes.length == 14 || bytes.length > 1024) {
                frame.reset();
            }
        }
    }

    private static boolean crcMatches(byte[] frame, int from, int length, int crcAt) {
        byte[] crc = CrcUtils.checksum(Arrays.copyOfRange(frame, from, from + length));
        return crc[0] == frame[crcAt] && crc[1] == frame[crcAt + 1];
    }

    /**
     * A new-format frame from the vehicle to the app: AF BF, crc of the body, body, 9E. The body is
     * source and destination address, message id, data length (low byte first) and the data.
     */
    static byte[] vendorFrame(byte[] msgId, byte[] data) {
        ByteBuffer body = ByteBuffer.allocate(8 + data.length);
        body.put(CommandCodes.deviceId).put(CommandCodes.localId).put(msgId);
        body.order(ByteOrder.LITTLE_ENDIAN).putShort((short) data.length).put(data);
        return ByteBuffer.allocate(body.capacity() + 5)
                .put((byte) 0xAF).put((byte) 0xBF).put(CrcUtils.checksum(body.array()))
                .put(body.array()).put((byte) 0x9E).array();
    }

    /**
     * An old-format frame: AB FA, message id, sequence, two values (low byte first), then the CRC
     * of those 12 bytes.
     */
    byte[] oldFrame(int msgId, int data1, int data2) {
        ByteBuffer frame = ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN);
        frame.put((byte) 0xAB).put((byte) 0xFA).put((byte) msgId).put((byte) frameSequence++)
                .putInt(data1).putInt(data2);
        byte[] bytes = frame.array();
        byte[] crc = CrcUtils.checksum(Arrays.copyOf(bytes, 12));
        bytes[12] = crc[0];
        bytes[13] = crc[1];
        return bytes;
    }

    /** A coordinate (degrees times 10^7) as the device's location frame carries it: degrees and minutes (ddd.mm...) times 10^7. */
    private static int degreesMinutes(int e7) {
        double degrees = e7 / 1e7;
        return (int) Math.round(((int) degrees + degrees % 1 * 0.6) * 1e7);
    }

    /**
     * The vehicle's status: its position (new format: device location, longitude and latitude in
     * degrees and minutes) or its task devices' flow, speed and state and its battery voltage in 0.01 V, as
     * its answers tell it (old format, messages 1, 3, 6 and 5).
     */
    private List<byte[]> statusFrames() {
        if (newFrames) {
            return List.of(vendorFrame(CommandCodes.DEVICE_LOCATION,
                    ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN).putInt(degreesMinutes(lon)).putInt(degreesMinutes(lat)).array()));
        }
        List<byte[]> frames = new ArrayList<>(tasks.running());
        frames.add(oldFrame(0x05, armed ? 1230 : TaskDevices.SYSTEM_VOLTAGE, 0));
        return frames;
    }

    private void handle(MavlinkConnection link, MavlinkMessage<?> message) throws IOException {
        // Only CRUISE_SPEED is stored, and no PARAM_VALUE goes back. In the MAVLink parameter
        // protocol the vehicle answers every PARAM_SET with the value it now holds. Here a
        // PARAM_SET for any other name is dropped without a reply, and the target system and
        // component are not checked.
        if (message.getPayload() instanceof ParamSet && "CRUISE_SPEED".equals(((ParamSet) message.getPayload()).paramId())) {
            cruiseSpeed = ((ParamSet) message.getPayload()).paramValue();
        }
        // Only a request by the name CRUISE_SPEED is answered. A request by index, or for any
        // other name (including those that Parameters lists), gets no reply, where a MAVLink
        // autopilot answers each one. CRUISE_SPEED itself is never sent in the PARAM_REQUEST_LIST
        // list.
        if (message.getPayload() instanceof ParamRequestRead
                && "CRUISE_SPEED".equals(((ParamRequestRead) message.getPayload()).paramId())) {
            link.send2(SYSTEM_ID, COMPONENT_ID, ParamValue.builder().paramId("CRUISE_SPEED").paramValue(cruiseSpeed)
                    .paramType(MavParamType.MAV_PARAM_TYPE_REAL32).build());
        }
        inputs.take(message.getPayload());
        if (!(message.getPayload() instanceof CommandLong)) {
            parameters.handle(link, message);
            missions.handle(link, message);
            return;
        }
        CommandLong command = (CommandLong) message.getPayload();
        if (command.targetSystem() != 0 && command.targetSystem() != SYSTEM_ID) {
            return;
        }
        MavResult result = MavResult.MAV_RESULT_UNSUPPORTED;
        // Arming is always accepted, with no pre-arm checks, and any param1 other than 1 disarms.
        // A real autopilot can refuse the command with MAV_RESULT_DENIED or MAV_RESULT_FAILED.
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
    /** Its parameters, sent on PARAM_REQUEST_LIST. */
    public final Parameters parameters = new Parameters();
    /** Where the vehicle is now, in 1e-7 degrees; it starts at LAT, LON. */
    private volatile int lat = LAT;
    private volatile int lon = LON;

    /** Carries the vehicle to another place (degrees); its telemetry, location frame and GGA tell it from the next second. */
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
        // Only the battery fields are set. The fields for sensors present, enabled and healthy,
        // which a ground station reads before flight, are left as the builder leaves them.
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
        // No velocities are set, and relativeAlt equals alt, so the height above home is the same
        // as the height above sea level.
        link.send2(SYSTEM_ID, COMPONENT_ID, GlobalPositionInt.builder()
                .timeBootMs(timeBootMs)
                .lat(lat)
                .lon(lon)
                .alt(ALT_MM)
                .relativeAlt(ALT_MM)
                .hdg(9000)
                .build());
        // Only yaw is set, fixed at 90°, to match the hdg of 9000 in GLOBAL_POSITION_INT. Neither
        // value changes after moveTo, and roll, pitch and the rates are left unset.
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
