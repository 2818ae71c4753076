// Stand-in for the vehicle (a device): its control board's side of the vendor frames (new format) that the developer
// settings send. It keeps each setting it is sent (PID, task voltages, SN, channel values, battery and liquid
// calibrations, switches) and takes a firmware update as the device does: on the start command it asks for the
// update's info, opens the file and reads it chunk after chunk, reporting its progress; with the whole file read it
// reports the result, and the app's reset puts the new firmware in place. On the update command it runs its update
// from the file it holds (its factory file until the app sends one), reporting its progress chunk by chunk, then
// the result.
package vehicle;

import app.protocol.codes.CommandCodes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Board {
    /** How much of the file the board asks for at a time. */
    public static final int CHUNK = 128;

    private final Map<String, Integer> settings = new ConcurrentHashMap<>();
    /** The update file it holds: its factory file (three chunks) until the app sends another. */
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    {
        image.writeBytes(new byte[3 * CHUNK]);
    }
    private volatile byte[] firmware = new byte[0];
    private volatile Vehicle.FrameLink link;
    private int size;
    private int seq;

    /**
     * A setting it was sent, or null: "pid.p", "pid.i", "pid.d", "task.<command>", "sn", "channel.<channel>",
     * "calibration.<type>.shown" and ".real", "switch.<device>" (1 open, 0 closed).
     */
    public Integer setting(String name) {
        return settings.get(name);
    }

    /** The firmware in place: what the last update brought, once the app has reset the board. */
    public byte[] firmware() {
        return firmware;
    }

    /** Asks the app for the file's bytes from offset on, as it does during an update. */
    public void read(int offset) throws IOException {
        ByteBuffer request = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        request.putShort(2, (short) seq++).putShort(4, (short) CHUNK).putInt(8, offset);
        link.send(Vehicle.vendorFrame(CommandCodes.command24, request.array()));
    }

    /**
     * A frame from the app, whole and checked: AF BF, crc, source, destination, message id, length (low byte first),
     * data, 9E. Old-format frames are not the board's. Its answers go back through reply, the link the frame came on.
     */
    void take(byte[] frame, Vehicle.FrameLink reply) throws IOException {
        if (frame[0] != (byte) 0xAF) {
            return;
        }
        link = reply;
        byte[] msgId = Arrays.copyOfRange(frame, 8, 10);
        ByteBuffer data = ByteBuffer.wrap(Arrays.copyOfRange(frame, 12, frame.length - 1)).order(ByteOrder.LITTLE_ENDIAN);
        if (Arrays.equals(msgId, CommandCodes.command04) && data.getInt(0) == 2) {
            // the start command: ask for the update's info
            image.reset();
            reply.send(Vehicle.vendorFrame(CommandCodes.updateInfoMsgId, request(136)));
        } else if (Arrays.equals(msgId, CommandCodes.command04) && data.getInt(0) == 1) {
            // the update command: the file it holds, chunk by chunk, then the report
            int chunks = (image.size() + CHUNK - 1) / CHUNK;
            for (int chunk = 1; chunk <= chunks; chunk++) {
                reply.send(progress(chunk, chunks));
            }
            reply.send(Vehicle.vendorFrame(CommandCodes.command07, new byte[4]));
        } else if (Arrays.equals(msgId, CommandCodes.updateInfoAckMsgId)) {
            // the info: the file's length, then open it
            size = data.getInt(4);
            reply.send(Vehicle.vendorFrame(CommandCodes.command22, request(136)));
        } else if (Arrays.equals(msgId, CommandCodes.command23)) {
            read(0);
        } else if (Arrays.equals(msgId, CommandCodes.command25)) {
            // a chunk: its length, then its bytes
            image.write(data.array(), 12, Short.toUnsignedInt(data.getShort(8)));
            int chunks = (size + CHUNK - 1) / CHUNK;
            reply.send(progress((image.size() + CHUNK - 1) / CHUNK, chunks));
            if (image.size() < size) {
                read(image.size());
            } else {
                boolean whole = image.size() == size;
                reply.send(Vehicle.vendorFrame(CommandCodes.command07, new byte[]{(byte) (whole ? 0 : 2), 0, 0, 0}));
                if (whole) {
                    reply.send(Vehicle.vendorFrame(CommandCodes.command26, new byte[4]));
                }
            }
        } else if (Arrays.equals(msgId, CommandCodes.command27)) {
            firmware = image.toByteArray();
        } else if (Arrays.equals(msgId, CommandCodes.switchMsgId)) {
            settings.put("switch." + data.get(0), data.get(2) == 0 ? 1 : 0);
        } else if (Arrays.equals(msgId, CommandCodes.taskSetMsgId)) {
            settings.put("task." + data.get(0), data.getInt(4));
        } else if (Arrays.equals(msgId, CommandCodes.pidMsgId)) {
            // each frame carries one of the three; the others are zero
            String[] names = {"pid.p", "pid.i", "pid.d"};
            for (int i = 0; i < 3; i++) {
                int value = Short.toUnsignedInt(data.getShort(2 + 2 * i));
                if (value != 0) {
                    settings.put(names[i], value);
                }
            }
        } else if (Arrays.equals(msgId, CommandCodes.command17)) {
            settings.put("calibration." + data.get(0) + ".shown", data.getInt(4));
            settings.put("calibration." + data.get(0) + ".real", data.getInt(8));
        } else if (Arrays.equals(msgId, CommandCodes.command18)) {
            settings.put("channel." + data.getShort(0), Short.toUnsignedInt(data.getShort(2)));
        } else if (Arrays.equals(msgId, CommandCodes.snSetMsgId)) {
            settings.put("sn", data.getInt(0));
        }
    }

    /** A progress frame: chunks done of all. */
    private static byte[] progress(int done, int chunks) {
        return Vehicle.vendorFrame(CommandCodes.command06,
                ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(done).putInt(chunks).array());
    }

    /** An update request's data: the sequence number in bytes 2-3, the rest zero. */
    private byte[] request(int length) {
        return ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN).putShort(2, (short) seq++).array();
    }
}
