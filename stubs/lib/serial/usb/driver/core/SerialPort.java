// Stand-in for the USB serial driver library (lib.serial.usb.driver.core, not served): a CDC-style
// port over Android's UsbDeviceConnection and the device's bulk endpoints.
package lib.serial.usb.driver.core;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeoutException;

public class SerialPort {
    private final UsbDeviceConnection connection;
    private final UsbInterface dataInterface;
    private final UsbEndpoint readEndpoint;
    private final UsbEndpoint writeEndpoint;
    private UsbRequest readRequest;

    SerialPort(UsbDeviceConnection connection, UsbInterface dataInterface, UsbEndpoint readEndpoint, UsbEndpoint writeEndpoint) {
        this.connection = connection;
        this.dataInterface = dataInterface;
        this.readEndpoint = readEndpoint;
        this.writeEndpoint = writeEndpoint;
    }

    public void open() throws IOException {
        if (!connection.claimInterface(dataInterface, true)) {
            throw new IOException("Could not claim interface " + dataInterface.getId());
        }
        readRequest = new UsbRequest();
        if (!readRequest.initialize(connection, readEndpoint)) {
            throw new IOException("Could not set up the read endpoint");
        }
    }

    /**
     * CDC SET_LINE_CODING. stopBits 1, 2 or 3 (1.5); parity 0 none, 1 odd, 2 even, 3 mark, 4 space.
     */
    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        byte charFormat = (byte) (stopBits == 2 ? 2 : stopBits == 3 ? 1 : 0);
        byte[] lineCoding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                charFormat, (byte) parity, (byte) dataBits};
        if (connection.controlTransfer(0x21, 0x20, 0, 0, lineCoding, lineCoding.length, 5000) < 0) {
            throw new IOException("SET_LINE_CODING failed");
        }
    }

    public int write(byte[] src, int timeoutMillis) throws IOException {
        int count = connection.bulkTransfer(writeEndpoint, src, src.length, timeoutMillis);
        if (count < 0) {
            throw new IOException("Bulk write failed");
        }
        return count;
    }

    /**
     * Reads one bulk packet at most (the endpoint's packet size); 0 when nothing came in time.
     */
    public int read(byte[] dest, int timeoutMillis) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(dest, 0, Math.min(dest.length, readEndpoint.getMaxPacketSize()));
        if (!readRequest.queue(buffer)) {
            throw new IOException("Bulk read failed");
        }
        try {
            connection.requestWait(timeoutMillis);
        } catch (TimeoutException e) {
            readRequest.cancel();
            connection.requestWait();
        }
        return buffer.position();
    }

    /** Releases the interface and closes the connection that the prober opened. */
    public void close() {
        if (readRequest != null) {
            readRequest.close();
        }
        connection.releaseInterface(dataInterface);
        connection.close();
    }
}
