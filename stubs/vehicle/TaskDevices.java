// Stand-in for the vehicle's task devices (part of the vehicle, a device): the switches (0 electric
// control, 1 lights, 2 pump, 4 task) and the task settings (0 speed, 1 flow) that the vendor frames
// set, new (switch and task-set messages) or old (commands 127 to 131 and 134). Each such frame is
// answered in its own format with the vehicle's status: engine, work and remote-control messages,
// or the old numbered values; a status request is answered with the channel functions as well.
package vehicle;

import app.protocol.codes.CommandCodes;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class TaskDevices {
    /** The tank's liquid level, the batteries (0.01 V) and the work's serial number. */
    static final int LIQUID = 16;
    static final int SYSTEM_VOLTAGE = 1260;
    static final int MISSION_VOLTAGE = 2450;
    static final int MISSION_SN = 7;
    /** The remote as it stands: direction, channel 2, throttle, channel 4, then channels 5 to 10. */
    static final int[] RC = {50, 48, 20, 52, 0, 100, 0, 100, 30, 60};
    /** What channels 5 to 10 work: electric, lights, engine stop, 800 stop, speed, flow. */
    static final int[] CHANNEL_FUNCTIONS = {2, 3, 4, 5, 17, 18};

    private final Vehicle vehicle;
    private final boolean[] on = new boolean[6];
    private final int[] settings = new int[4];

    TaskDevices(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    /**
     * Applies a whole vendor frame from the app; returns the frames that answer it.
     */
    synchronized List<byte[]> apply(byte[] frame) {
        List<byte[]> answers = new ArrayList<>();
        if (frame[0] == (byte) 0xAB) {
            int value = ByteBuffer.wrap(frame, 4, 4).getInt();
            int command = frame[2] & 0xFF;
            if (command >= 127 && command <= 131 || command == 134) {
                if (command == 129 || command == 130) {
                    settings[command - 129] = value;
                } else {
                    on[command == 131 ? 2 : command == 134 ? 4 : command - 127] = value == 1;
                }
                answers.addAll(oldStatus());
            }
            return answers;
        }
        byte[] msgId = Arrays.copyOfRange(frame, 8, 10);
        ByteBuffer data = ByteBuffer.wrap(frame, 12, frame.length - 13).slice().order(ByteOrder.LITTLE_ENDIAN);
        if (Arrays.equals(msgId, CommandCodes.switchMsgId)) {
            on[data.get(0)] = data.get(2) == 0;
        } else if (Arrays.equals(msgId, CommandCodes.taskSetMsgId)) {
            settings[data.get(0)] = data.getInt(4);
        } else if (!Arrays.equals(msgId, CommandCodes.command30)) {
            return answers;
        }
        answers.add(Vehicle.vendorFrame(CommandCodes.command09, engine()));
        answers.add(Vehicle.vendorFrame(CommandCodes.command10, shorts(flow(), LIQUID, SYSTEM_VOLTAGE, MISSION_VOLTAGE, MISSION_SN)));
        answers.add(Vehicle.vendorFrame(CommandCodes.rcMsgId, Arrays.copyOf(shorts(RC), 30)));
        if (Arrays.equals(msgId, CommandCodes.command30)) {
            answers.add(Vehicle.vendorFrame(CommandCodes.command31, shorts(CHANNEL_FUNCTIONS)));
        }
        return answers;
    }

    /** Each motor turns at the set speed times 100 rpm while the electric control is on. */
    private int rpm() {
        return on[0] ? settings[0] * 100 : 0;
    }

    /** The set flow while the pump is on. */
    private int flow() {
        return on[2] ? settings[1] : 0;
    }

    /**
     * Currents (0.1 A), error code, the switches that are on (bit by device), lock, speeds (rpm),
     * CPU and motor temperatures, voltage (mV).
     */
    private byte[] engine() {
        int switches = 0;
        for (int device = 0; device < on.length; device++) {
            switches |= on[device] ? 1 << device : 0;
        }
        int current = on[0] ? 125 : 0;
        ByteBuffer engine = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        for (int value : new int[]{current, current, 0, switches, vehicle.isArmed() ? 1 : 0, rpm(), rpm(), 45, 35, 36,
                SYSTEM_VOLTAGE * 10}) {
            engine.putInt(value);
        }
        return engine.array();
    }

    /** What the vehicle tells each second in old frames beside its voltage: flow, speed and state. */
    synchronized List<byte[]> running() {
        return Arrays.asList(vehicle.oldFrame(0x01, flow(), 0), vehicle.oldFrame(0x03, rpm(), rpm()), vehicle.oldFrame(0x06, 0, 0));
    }

    /** The same status as old frames: flow, pressure, speed, current, voltage, state, temperature, liquid, remote. */
    private List<byte[]> oldStatus() {
        int current = on[0] ? 12 : 0;
        return Arrays.asList(vehicle.oldFrame(0x01, flow(), 0), vehicle.oldFrame(0x02, on[2] ? 3 : 0, 0),
                vehicle.oldFrame(0x03, rpm(), rpm()), vehicle.oldFrame(0x04, current, current),
                vehicle.oldFrame(0x05, SYSTEM_VOLTAGE, MISSION_VOLTAGE), vehicle.oldFrame(0x06, 0, 0),
                vehicle.oldFrame(0x07, 35, 36), vehicle.oldFrame(0x08, LIQUID, 0), vehicle.oldFrame(0x91, RC[2], RC[0]));
    }

    private static byte[] shorts(int... values) {
        ByteBuffer bytes = ByteBuffer.allocate(values.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int value : values) {
            bytes.putShort((short) value);
        }
        return bytes.array();
    }
}
