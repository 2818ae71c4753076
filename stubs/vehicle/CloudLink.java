// Stand-in for the vehicle's cloud link (part of the vehicle, a device): its MQTT side, between the autopilot (the
// vehicle stand-in, over a TCP stream pair) and the broker. Told to start on EC<sn>/PUT/setup, it publishes the
// autopilot's current ("cur"), voltage ("vol"), GPS ("gps") and heartbeat ("hb") as the app's status texts; it arms
// and disarms the autopilot on EC<sn>/PUT/arm and hands the stick values of EC<sn>/PUT/ctrl on as MANUAL_CONTROL,
// answering on "arm" and "ctrl".
package vehicle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.dronefleet.mavlink.MavlinkConnection;
import io.dronefleet.mavlink.MavlinkMessage;
import io.dronefleet.mavlink.common.CommandAck;
import io.dronefleet.mavlink.common.CommandLong;
import io.dronefleet.mavlink.common.GpsFixType;
import io.dronefleet.mavlink.common.GpsRawInt;
import io.dronefleet.mavlink.common.Heartbeat;
import io.dronefleet.mavlink.common.ManualControl;
import io.dronefleet.mavlink.common.MavCmd;
import io.dronefleet.mavlink.common.MavModeFlag;
import io.dronefleet.mavlink.common.MavResult;
import io.dronefleet.mavlink.common.SysStatus;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class CloudLink implements Closeable {
    /** The link's own address on the autopilot's MAVLink. */
    private static final int SYSTEM_ID = 255;
    private static final int COMPONENT_ID = 190;

    private final String sn;
    private final Socket socket;
    private final MavlinkConnection autopilot;
    /** Asynchronous: a reply published from the delivery of a command must not wait for that delivery's thread. */
    private final MqttAsyncClient client;
    private volatile boolean reporting;
    private volatile int requestedArm;

    /** Opens a link to the vehicle and connects to the broker at serverUri as the vehicle with this serial number. */
    public CloudLink(Vehicle vehicle, String serverUri, String sn) throws IOException, MqttException {
        this.sn = sn;
        socket = new Socket(InetAddress.getLoopbackAddress(), vehicle.listenTcp(0));
        autopilot = MavlinkConnection.create(socket.getInputStream(), socket.getOutputStream());
        client = new MqttAsyncClient(serverUri, "EC" + sn, new MemoryPersistence());
        client.connect().waitForCompletion();
        client.subscribe("EC" + sn + "/PUT/#", 2,
                (topic, message) -> onCommand(topic, new String(message.getPayload(), StandardCharsets.UTF_8))).waitForCompletion();
        Thread thread = new Thread(this::relay, "vehicle-cloud");
        thread.setDaemon(true);
        thread.start();
    }

    private void onCommand(String topic, String text) throws IOException, MqttException {
        JsonObject command = JsonParser.parseString(text).getAsJsonObject();
        if (topic.endsWith("/setup")) {
            reporting = command.get("start").getAsInt() != 0;
        } else if (topic.endsWith("/arm")) {
            requestedArm = command.get("arm").getAsInt();
            autopilot.send2(SYSTEM_ID, COMPONENT_ID, CommandLong.builder()
                    .targetSystem(Vehicle.SYSTEM_ID)
                    .command(MavCmd.MAV_CMD_COMPONENT_ARM_DISARM)
                    .param1(requestedArm)
                    .build());
        } else if (topic.endsWith("/ctrl")) {
            int x = command.get("x").getAsInt();
            int y = command.get("y").getAsInt();
            // as the app's joystick fills MANUAL_CONTROL: steering on y, throttle on z
            autopilot.send2(SYSTEM_ID, COMPONENT_ID, ManualControl.builder()
                    .target(Vehicle.SYSTEM_ID)
                    .y(x)
                    .z(y)
                    .build());
            JsonObject reply = reply();
            reply.addProperty("x", x);
            reply.addProperty("y", y);
            publish("ctrl", reply.toString());
        }
    }

    /** Hands the autopilot's telemetry on to the broker while reporting, and the arm results always. */
    private void relay() {
        try {
            MavlinkMessage<?> message;
            while ((message = autopilot.next()) != null) {
                Object payload = message.getPayload();
                if (payload instanceof CommandAck) {
                    CommandAck ack = (CommandAck) payload;
                    if (ack.command().entry() == MavCmd.MAV_CMD_COMPONENT_ARM_DISARM
                            && ack.result().entry() == MavResult.MAV_RESULT_ACCEPTED) {
                        JsonObject reply = reply();
                        reply.addProperty("arm", requestedArm);
                        publish("arm", reply.toString());
                    }
                } else if (!reporting) {
                    continue;
                } else if (payload instanceof Heartbeat) {
                    JsonObject beat = reply();
                    beat.addProperty("arm", ((Heartbeat) payload).baseMode()
                            .flagsEnabled(MavModeFlag.MAV_MODE_FLAG_SAFETY_ARMED) ? 1 : 0);
                    publish("hb", beat.toString());
                } else if (payload instanceof SysStatus) {
                    // one battery, shown on both readings: amperes, and volts times 100
                    SysStatus status = (SysStatus) payload;
                    int amperes = status.currentBattery() / 100;
                    int centivolts = status.voltageBattery() / 10;
                    publish("cur", "4 " + amperes + " " + amperes);
                    publish("vol", "5 " + centivolts + " " + centivolts);
                } else if (payload instanceof GpsRawInt) {
                    GpsRawInt gps = (GpsRawInt) payload;
                    JsonObject fix = new JsonObject();
                    fix.addProperty("GpsState", gps.fixType().entry() == GpsFixType.GPS_FIX_TYPE_3D_FIX ? 1 : 0);
                    fix.addProperty("latitude", gps.lat() / 1e7);
                    fix.addProperty("longitude", gps.lon() / 1e7);
                    publish("gps", fix.toString());
                }
            }
        } catch (IOException | MqttException e) {
            // the autopilot or the broker is gone
        }
    }

    private JsonObject reply() {
        JsonObject reply = new JsonObject();
        reply.addProperty("sn", sn);
        return reply;
    }

    private void publish(String topic, String text) throws MqttException {
        client.publish(topic, text.getBytes(StandardCharsets.UTF_8), 0, false);
    }

    @Override
    public void close() {
        try {
            // no waiting for work in flight
            client.disconnect(0).waitForCompletion();
            client.close();
        } catch (MqttException e) {
            // the broker is gone
        }
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
