/*
 * Drives a polled serial link to a video device, and the receive thread must call pollPacket
 * repeatedly. Each poll writes one packet, either a bare stream request or the next queued command
 * fragment, then reads one reply. Type 0xA5 video replies are appended to a ring buffer that a
 * single-thread executor drains into NAL units split at 00 00 00 01. Other reply types go straight
 * to the weakly held listener. AT text commands go out through sendRequest as type 0xA5 and raw
 * control bytes through sendControl as type 0xA3, each split by sendPacket into queued fragments.
 */
package com.galbedex.fpvlibrary.uartvideo;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.serial.usb.driver.core.SerialPort;

public class UartVideoLink {

    public interface PacketListener {

        void onNalUnit(byte[] nalUnit);

        // command
        void onCommandReply(byte[] reply);

        // status
        void onStatusReply(byte[] reply);

        void onInfoReply(byte[] reply);
    }

    private SerialPort connection = null;
    private WeakReference<PacketListener> listenerRef;
    private final byte[] startCode = new byte[]{0, 0, 0, 1};
    /**
     * Written by the receive thread and read by drainTask on the executor thread.
     */
    private final RingBuffer ringBuffer = new RingBuffer(512 * 1024);
    /**
     * Single thread, so drains run one at a time in submission order and drainTask's frameBuffer
     * is only touched by that thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Sent as the -e value of AT+AEM in setVideoSize; aeOffset fills both -o and -a.
     */
    private int sizeLimit = 8 * 1024;
    private int aeOffset = 0;
    private boolean videoOn = false;
    private boolean ledOn = false;

    public UartVideoLink(SerialPort connection) {
        this.connection = connection;
    }

    private static int indexOfSequence(byte[] data, int dataLength, int searchStart, byte[] sequence) {
        // Returns the first index at or after searchStart where the whole sequence matches, or -1.
        // Candidates stop below dataLength minus the sequence length, so comparisons stay inside
        // dataLength.
        for (int candidateIndex = searchStart; candidateIndex < dataLength - sequence.length; candidateIndex++) {
            if (data[candidateIndex] == sequence[0]) {
                int patternIndex = 1;
                while (patternIndex < sequence.length && data[candidateIndex + patternIndex] == sequence[patternIndex]) {
                    patternIndex++;
                }
                if (patternIndex == sequence.length) {
                    return candidateIndex;
                }
            }
        }
        return -1;
    }

    private static int lastIndexOfSequence(byte[] data, int dataLength, byte[] sequence) {
        // Same match, scanned backwards from the end to find the last occurrence.
        for (int candidateIndex = dataLength - sequence.length - 1; candidateIndex >= 0; candidateIndex--) {
            if (data[candidateIndex] == sequence[0]) {
                int patternIndex = 1;
                while (patternIndex < sequence.length && data[candidateIndex + patternIndex] == sequence[patternIndex]) {
                    patternIndex++;
                }
                if (patternIndex == sequence.length) {
                    return candidateIndex;
                }
            }
        }
        return -1;
    }

    private synchronized void sendPacket(byte packetType, byte[] payload) {
        // A scratch buffer of at least 256 bytes feeds reads of up to 250 bytes into index 1 of
        // the 251-byte fragment, behind the type byte at index 0. Each queued copy keeps only
        // count + 1 bytes.
        RingBuffer ringBuffer = new RingBuffer(Math.max(payload.length, 256));
        ringBuffer.write(payload);
        byte[] fragment = new byte[0xfb];
        for (; ; ) {
            int count = ringBuffer.read(fragment, 1, 250);
            if (count <= 0)
                break;
            fragment[0] = packetType;
            // Lock shared with pollPacket, which takes one fragment per call on the receive
            // thread.
            synchronized (pendingCommands) {
                pendingCommands.offer(Arrays.copyOf(fragment, count + 1));
            }
        }
    }

    public void toggleVideo() {
        // Flips a local flag only; the first call sends the enable form because videoOn starts
        // false.
        videoOn = !videoOn;
        String cmd = videoOn ? "AT+VIDEO -x1 -y1\r\n" : "AT+VIDEO -x0 -y0\r\n";
        sendRequest(cmd.getBytes());
    }

    public void setVideoSize(UsbVideoReceiver.VideoSize videoSize) {
        Map<UsbVideoReceiver.VideoSize, String> configMapper = new HashMap<>();
        configMapper.put(UsbVideoReceiver.VideoSize.Size_320x240, "AT+VIDEO -m0 -p1 -f15 -b300 -e1 -g8\r\n");
        configMapper.put(UsbVideoReceiver.VideoSize.Size_640x480, "AT+VIDEO -m0 -p2 -f15 -b600 -e1 -g8\r\n");
        configMapper.put(UsbVideoReceiver.VideoSize.Size_640x480_900k, "AT+VIDEO -m0 -p2 -f15 -b900 -e1 -g8\r\n");
        configMapper.put(UsbVideoReceiver.VideoSize.Size_1280x720_1500k, "AT+VIDEO -m0 -p3 -f15 -b1500 -e1 -g8\r\n");
        String config = configMapper.get(videoSize);
        String format = "AT+AE -o%d -i1 -h1 -r0\r\n" +
                "AT+AEM -a%d -b0 -c0 -d0 -e%d -f1024 -g1024 -h1024\r\n";
        // Appends two AE lines after the size line. For Size_640x480 the request ends with -e8192,
        // from sizeLimit, and aeOffset 0 fills -o and -a.
        String res = config + String.format(Locale.US, format, aeOffset, aeOffset, sizeLimit);
        sendRequest(res.getBytes());
    }

    public void setListener(PacketListener listener) {
        // Only a weak reference is kept, so the caller must hold the listener itself or callbacks
        // stop once it is collected.
        if (listener == null) {
            listenerRef = null;
            return;
        }
        listenerRef = new WeakReference<>(listener);
    }

    public void sendControl(byte[] buffer) {
        sendPacket((byte) 0xA3, buffer);
    }

    private final byte[] readBuffer = new byte[0x800];
    private final Queue<byte[]> pendingCommands = new LinkedList<>();

    public void pollPacket() throws IOException {
        if (connection == null) return;

        // Header of every outgoing packet. Index 4 carries the fragment length and stays 0 when
        // nothing is queued.
        byte[] outputData = new byte[]{(byte) 0xFF, (byte) 0x02, 0, (byte) 0x55, 0};

        byte[] cmd;
        synchronized (pendingCommands) {
            cmd = pendingCommands.poll();
        }
        // With nothing queued the poll still goes out, as the 6 bytes FF 02 00 55 00 A5.
        if (cmd == null) {
            byte streamSelectType = (byte) 0xA5;
            byte[] packetData = new byte[outputData.length + 1];
            System.arraycopy(outputData, 0, packetData, 0, outputData.length);
            packetData[5] = streamSelectType;
            connection.write(packetData, 1000);
        } else {
            // The length byte leaves out the type byte: a 251-byte fragment sends 250.
            outputData[4] = (byte) (cmd.length - 1);
            byte[] packetData = new byte[outputData.length + cmd.length];
            System.arraycopy(outputData, 0, packetData, 0, outputData.length);
            System.arraycopy(cmd, 0, packetData, outputData.length, cmd.length);
            connection.write(packetData, 1000);
        }

        // Taken before the read, so the idle sleep below tops the whole poll up to 20 ms: a read
        // that returned after 5 ms sleeps 15 ms more.
        long timestamp = System.currentTimeMillis();
        int readLength = connection.read(readBuffer, 20);
        // Only a full 0x200-byte reply that starts with 0xFF is parsed; anything else is dropped
        // and handled as idle.
        if (readLength == 0x200 && readBuffer[0] == (byte) 0xFF) {
            // Big-endian length from bytes 1 and 2, capped at 0x1FC = 508, the room left after the
            // 4-byte header in a 512-byte reply.
            int packetLength = ((readBuffer[1] & 0xFF) << 8) | (readBuffer[2] & 0xFF);
            if (packetLength > 0x1FC) {
                packetLength = 0x1FC;
            }

            if (readBuffer[3] == (byte) 0xA5) {
                // Video is buffered, not delivered here. Above 2 KB a drain is queued on each
                // further video reply, and a rejected submission is ignored.
                ringBuffer.write(readBuffer, 4, packetLength);

                try {
                    if (ringBuffer.getSize() > 2 * 1024) {
                        executor.execute(drainTask);
                    }
                } catch (Exception ignore) {

                }
                return;
            }

            // Other types reach the listener on this thread: 0xA3 command, 0xA7 status, 0xA1 info.
            // Unknown types, or no listener, drop the payload.
            byte[] payload = new byte[packetLength];
            System.arraycopy(readBuffer, 4, payload, 0, payload.length);
            PacketListener listener;
            if (listenerRef != null && ((listener = listenerRef.get()) != null)) {
                if (readBuffer[3] == (byte) 0xA3) {
                    listener.onCommandReply(payload);
                } else if (readBuffer[3] == (byte) 0xA7) {
                    listener.onStatusReply(payload);
                } else if (readBuffer[3] == (byte) 0xA1) {
                    listener.onInfoReply(payload);
                }
            }
        } else {
            long duration = System.currentTimeMillis() - timestamp;
            if (duration < 20) {
                try {
                    Thread.sleep(20 - duration);
                } catch (Exception ignore) {

                }
            }
        }
    }

    public void sendRequest(byte[] buffer) {
        sendPacket((byte) 0xA5, buffer);
    }

    public void switchStream() {
        String cmd = "AT+SWITCH -e1\r\n";
        sendRequest(cmd.getBytes());
    }

    public void toggleLed() {
        ledOn = !ledOn;
        String cmd = ledOn ? "AT+LED -e1\r\n" : "AT+LED -e0\r\n";
        sendRequest(cmd.getBytes());
    }

    private Runnable drainTask = new Runnable() {
        // frameBuffer carries the unfinished NAL unit from one chunk and one run to the next.
        private final byte[] readChunk = new byte[2048];
        private final ByteArrayOutputBuffer frameBuffer = new ByteArrayOutputBuffer();

        @Override
        public void run() {
            // Drains only while more than one chunk is buffered, leaving up to 2048 bytes for a
            // later run.
            while (ringBuffer.getSize() > readChunk.length) {
                int length = ringBuffer.read(readChunk);
                if (length <= 4)
                    return;
                try {
                    frameBuffer.write(readChunk, 0, length);

                    int searchStart = 0;
                    byte[] bytesRead = frameBuffer.getBuffer();
                    int bytesCount = frameBuffer.getCount();

                    // Each unit runs from one start code up to the next and includes its leading
                    // start code. The last start code has no end yet, so matchEnd -1 ends the loop
                    // without emitting it.
                    int matchStart = indexOfSequence(bytesRead, bytesCount, searchStart, startCode);
                    while (matchStart != -1) {
                        int searchFrom = matchStart + startCode.length;
                        int matchEnd = indexOfSequence(bytesRead, bytesCount, searchFrom, startCode);
                        if (matchEnd != -1) {
                            byte[] frame = Arrays.copyOfRange(bytesRead, matchStart, matchEnd);
                            if (listenerRef != null) {
                                PacketListener listener = listenerRef.get();
                                if (listener != null) {
                                    listener.onNalUnit(frame);
                                }
                            }
                        }
                        matchStart = matchEnd;
                    }

                    // keep the unfinished tail starting at the last start code
                    int copyStart = lastIndexOfSequence(bytesRead, bytesCount, startCode);
                    // Bytes before the last start code have already been emitted and are dropped.
                    // The open unit moves to the front of frameBuffer.
                    byte[] tailBytes = frameBuffer.toByteArray();
                    frameBuffer.reset();
                    frameBuffer.write(tailBytes, copyStart, tailBytes.length - copyStart);
                } catch (Exception ignore) {

                }
            }
        }
    };
}
