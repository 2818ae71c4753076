// Stand-in for the UsbSerial library's serial device (JitPack only, not served here): a USB serial
// port over UsbDeviceConnection, written bulk-out, read with UsbRequests on bulk-in, configured by
// CDC line-coding requests. FrameTransport is the library's interface as this project keeps it.
package transport.protocol;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.TimeoutException;

public class UsbSerialDevice implements FrameTransport {
    private static final int TIMEOUT = 1000;

    protected final UsbDevice device;
    protected final UsbDeviceConnection connection;
    private UsbInterface controlInterface;
    private UsbInterface dataInterface;
    private UsbEndpoint inEndpoint;
    private UsbEndpoint outEndpoint;
    private UsbRequest inRequest;
    private volatile boolean open;
    /** CDC line coding: baud rate (little-endian), stop bits, parity, data bits; 9600 8N1. */
    private final byte[] lineCoding = {(byte) 0x80, 0x25, 0, 0, 0, 0, 8};
    /** What a bulk-in transfer brought beyond what the read asked for, kept for the next reads. */
    private byte[] rest = new byte[0];

    protected UsbSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        this.device = device;
        this.connection = connection;
    }

    /**
     * The first interface that has a bulk-in and a bulk-out endpoint carries the data.
     */
    private static UsbInterface findDataInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (endpoint(usbInterface, UsbConstants.USB_DIR_IN) != null
                    && endpoint(usbInterface, UsbConstants.USB_DIR_OUT) != null) {
                return usbInterface;
            }
        }
        return null;
    }

    private static UsbEndpoint endpoint(UsbInterface usbInterface, int direction) {
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == direction) {
                return endpoint;
            }
        }
        return null;
    }

    public static boolean isSupported(UsbDevice device) {
        return findDataInterface(device) != null;
    }

    /**
     * A device with a CDC communication interface is a CDCSerialDevice; others with a bulk pair
     * are driven the same way; anything else gets null.
     */
    public static UsbSerialDevice createUsbSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        // Support here rests only on a bulk-in and bulk-out pair, and every supported device is
        // driven as CDC ACM; the UsbSerial library instead picks a chip-specific driver, such as
        // FTDI, CP210x, PL2303 or CH34x, by vendor and product id, and uses its CDC driver for CDC
        // devices.
        if (!isSupported(device)) {
            return null;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
                return new CDCSerialDevice(device, connection);
            }
        }
        return new UsbSerialDevice(device, connection);
    }

    public boolean syncOpen() {
        dataInterface = findDataInterface(device);
        if (dataInterface == null || !connection.claimInterface(dataInterface, true)) {
            return false;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_COMM
                    && connection.claimInterface(usbInterface, true)) {
                controlInterface = usbInterface;
            }
        }
        inEndpoint = endpoint(dataInterface, UsbConstants.USB_DIR_IN);
        outEndpoint = endpoint(dataInterface, UsbConstants.USB_DIR_OUT);
        inRequest = new UsbRequest();
        inRequest.initialize(connection, inEndpoint);
        open = true;
        applyLineCoding();
        // SET_CONTROL_LINE_STATE: DTR and RTS on
        control(0x22, 0x03, null);
        return true;
    }

    public void syncClose() {
        open = false;
        if (inRequest != null) {
            inRequest.close();
        }
        if (controlInterface != null) {
            connection.releaseInterface(controlInterface);
        }
        if (dataInterface != null) {
            connection.releaseInterface(dataInterface);
        }
        connection.close();
    }

    private void control(int request, int value, byte[] data) {
        if (open && controlInterface != null) {
            connection.controlTransfer(0x21, request, value, controlInterface.getId(), data,
                    data == null ? 0 : data.length, TIMEOUT);
        }
    }

    private void applyLineCoding() {
        // SET_LINE_CODING
        control(0x20, 0, lineCoding);
    }

    public void setBaudRate(int baudRate) {
        for (int i = 0; i < 4; i++) {
            lineCoding[i] = (byte) (baudRate >> (8 * i));
        }
        applyLineCoding();
    }

    public void setDataBits(int dataBits) {
        lineCoding[6] = (byte) dataBits;
        applyLineCoding();
    }

    /**
     * 1, 3 (one and a half) or 2 stop bits.
     */
    public void setStopBits(int stopBits) {
        lineCoding[4] = (byte) (stopBits == 3 ? 1 : stopBits == 2 ? 2 : 0);
        applyLineCoding();
    }

    /**
     * 0 none, 1 odd, 2 even, 3 mark, 4 space: the CDC values.
     */
    public void setParity(int parity) {
        lineCoding[5] = (byte) parity;
        applyLineCoding();
    }

    /**
     * CDC ACM has no flow-control request; the port always runs without it.
     */
    public void setFlowControl(int flowControl) {
    }

    /**
     * The port is opened synchronously, so data is read through getInputStream and no read
     * callback is started: -1.
     */
    public int read(ReadCallback readCallback) {
        return -1;
    }

    /**
     * This device reports neither the CTS nor the DSR line, so neither listener is ever called.
     */
    @Override
    public void setStateListener(StateListener stateListener) {
    }

    @Override
    public void setResultListener(ResultListener resultListener) {
    }

    @Override
    public int writeWord(byte[] b, int duration) {
        return writeWordRange(b, 0, b.length, duration);
    }

    @Override
    public int writeWordRange(byte[] b, int start, int count, int duration) {
        return open ? connection.bulkTransfer(outEndpoint, b, start, count, duration) : -1;
    }

    @Override
    public int readWord(byte[] b, int duration) {
        return readWordRange(b, 0, b.length, duration);
    }

    /**
     * Bytes kept from the last transfer, else waits up to duration ms for one bulk-in transfer:
     * the bytes read, 0 when none came, -1 when the port is closed.
     */
    @Override
    public int readWordRange(byte[] b, int start, int count, int duration) {
        if (!open) {
            return -1;
        }
        if (rest.length == 0) {
            ByteBuffer buffer = ByteBuffer.allocate(Math.max(count, inEndpoint.getMaxPacketSize()));
            if (!inRequest.queue(buffer)) {
                return -1;
            }
            try {
                if (connection.requestWait(duration) != inRequest) {
                    return open ? 0 : -1;
                }
            } catch (TimeoutException e) {
                inRequest.cancel();
                return 0;
            }
            rest = Arrays.copyOf(buffer.array(), buffer.position());
        }
        int length = Math.min(rest.length, count);
        System.arraycopy(rest, 0, b, start, length);
        rest = Arrays.copyOfRange(rest, length, rest.length);
        return length;
    }

    public InputStream getInputStream() {
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int length;
                do {
                    length = readWordRange(b, off, len, TIMEOUT);
                } while (length == 0);
                return length;
            }
        };
    }

    public OutputStream getOutputStream() {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                if (writeWordRange(b, off, len, TIMEOUT) < 0) {
                    throw new IOException("USB serial write failed");
                }
            }
        };
    }
}
