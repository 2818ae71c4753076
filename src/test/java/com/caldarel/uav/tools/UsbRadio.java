package com.caldarel.uav.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;

import com.caldarel.uav.service.SydMessageService;
import com.caldarel.uav.usb.UsbConnectionManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import vehicle.Vehicle;

/**
 * The USB radio of the screen tests (they run with {@code @Config(shadows = UsbRadio.Manager.class)}): a serial
 * bridge (10C4:EA60, the video module the video panel knows) whose data interface the app opens twice, for the
 * vehicle's serial link and for the video module; the vehicle stand-in serves both. Each test gets a fresh
 * UsbConnectionManager (the singleton keeps the context it was made with); close() unplugs the radio and puts the
 * former one back.
 */
public final class UsbRadio {

    @Implements(UsbManager.class)
    public static class Manager extends ShadowUsbManager {
        /**
         * Static so the test can see connections opened inside the app, and copy-on-write because
         * service threads add to it while the test thread reads it. Each UsbRadio constructor
         * clears it.
         */
        public static final List<UsbDeviceConnection> opened = new CopyOnWriteArrayList<>();

        @Implementation
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            // Keeps the default shadow behaviour and only records its result.
            UsbDeviceConnection connection = super.openDevice(device);
            opened.add(connection);
            return connection;
        }
    }

    private final Application context;
    private final UsbManager usbManager;
    /**
     * Field initialisers run before the constructor body, so this captures the singleton from
     * before the reset there.
     */
    private final Object formerManager = ReflectionHelpers.getStaticField(UsbConnectionManager.class, "instance");
    /**
     * Volatile because stream reader threads read it to notice the unplug.
     */
    private volatile UsbDevice device;
    private ServiceController<SydMessageService> service;

    public UsbRadio(Application context) {
        this.context = context;
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Clearing the singleton makes the app create a new UsbConnectionManager with this test's
        // context.
        ReflectionHelpers.setStaticField(UsbConnectionManager.class, "instance", null);
        Manager.opened.clear();
    }

    /** Plugged in (before the app starts). */
    public UsbDevice attach() {
        UsbInterface data = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        // By the USB direction bit, 0x81 is bulk-in endpoint 1 and 0x01 is bulk-out endpoint 1,
        // each with 512-byte packets.
        data.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 0);
        configuration.setInterfaces(new Parcelable[]{data});
        device = device("/dev/bus/usb/001/004", 4292, 60000, "1", configuration);
        // false lists the device without permission, so the app must request it.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, false);
        return device;
    }

    private static UsbDevice device(String name, int vendorId, int productId, String serial, UsbConfiguration... configurations) {
        // The serial number is served through the reader passed to build.
        return new UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, null, null, "1.0", configurations, null,
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
    }

    private static void detached(Context context, UsbDevice device) {
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        // Runs the receivers the detach broadcast reaches before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The message service that the map screen started, as Android creates it: it finds the radio and asks for it;
     * the user grants it, the app opens the serial port and the video module, and the vehicle serves both. What
     * the app sends to the module is copied to moduleWire.
     */
    public void connect(Vehicle vehicle, OutputStream moduleWire) throws Exception {
        Intent started = shadowOf(context).getNextStartedService();
        // Fails early if the map screen started some other service first.
        assertEquals(SydMessageService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(SydMessageService.class, started).create();
        // FLAG_NO_CREATE returns null unless the service already created this request, so a
        // non-null value shows that it asked.
        PendingIntent asked = PendingIntent.getBroadcast(context, 0, new Intent("com.caldarel.uav.USB_PERMISSION"),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        assertNotNull(asked);
        // Granted in the manager as well, so a later permission check agrees with the broadcast.
        usbManager.grantPermission(device);
        asked.send(context, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        shadowOf(Looper.getMainLooper()).idle();
        long end = System.currentTimeMillis() + 5000;
        // Waits up to 5 s for both connections and for the video UART's reader, and the assert
        // after the loop reports a timeout.
        while ((Manager.opened.size() < 2 || !UsbConnectionManager.getInstance().getUartVideo().isRunning())
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(UsbConnectionManager.getInstance().getUartVideo().isRunning());
        // Connections are recorded in the order they were opened. The first is taken as the
        // vehicle's serial link and the second as the video module, whose traffic is also copied
        // into moduleWire.
        vehicle.serve(fromApp(Manager.opened.get(0), null), toApp(Manager.opened.get(0)));
        vehicle.serveRadio(fromApp(Manager.opened.get(1), moduleWire), toApp(Manager.opened.get(1)));
    }

    /** Unplugs the radio, if attached. */
    public void unplug() {
        if (device != null) {
            // Removed from the manager before the broadcast, so a device list read while the
            // broadcast is handled no longer includes it.
            shadowOf(usbManager).removeUsbDevice(device);
            detached(context, device);
            // Clearing the device ends every fromApp reader once its pipe is empty.
            device = null;
        }
    }

    /** Another device, a USB stick, is pulled out: its detach broadcast. */
    public static void stickPulledOut(Context context) {
        // A device that differs from the radio in path, ids and serial.
        detached(context, device("/dev/bus/usb/001/005", 0x0781, 0x5581, "2"));
    }

    /** Unplugs the radio, if attached, stops the message service and puts the former UsbConnectionManager back. */
    public void close() {
        // Unplugged before the service is destroyed, so the app sees the detach first.
        unplug();
        if (service != null) {
            service.destroy();
        }
        // Restores the singleton from before the constructor's reset, which may be null.
        ReflectionHelpers.setStaticField(UsbConnectionManager.class, "instance", formerManager);
    }

    /*
     * What the app writes on a connection, and what the device sends into it. Robolectric's pipes wake a waiting
     * reader only on a flush, else a second later, and break once the thread that last wrote has ended: what the app
     * writes is polled for while the radio is plugged in, what the device writes is flushed.
     */
    private InputStream fromApp(UsbDeviceConnection connection, OutputStream copy) {
        InputStream pipe = shadowOf(connection).getOutgoingDataStream();
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                // Maps a single byte to 0..255 and the end of the stream to -1, as the InputStream
                // contract requires.
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                try {
                    // Polling available() instead of blocking in read keeps the reader clear of
                    // the pipe's late wake-up and writer-thread failure. The end of the stream is
                    // reported only when the pipe is empty and the radio is unplugged.
                    while (pipe.available() == 0) {
                        if (device == null) {
                            return -1;
                        }
                        Thread.sleep(1);
                    }
                } catch (InterruptedException e) {
                    // An interrupt becomes an IOException, so the vehicle's reader ends just as it
                    // would on a broken link.
                    throw new IOException(e);
                }
                // available() was positive, so this read returns at least one byte without
                // waiting.
                int count = pipe.read(b, off, len);
                if (copy != null && count > 0) {
                    // Only the bytes actually read are copied.
                    copy.write(b, off, count);
                }
                return count;
            }
        };
    }

    public static OutputStream toApp(UsbDeviceConnection connection) {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                try {
                    // Only the len bytes from off are sent, as a new array.
                    shadowOf(connection).writeIncomingData(Arrays.copyOfRange(b, off, off + len));
                } catch (IllegalStateException closed) {
                    // A closed connection throws IllegalStateException, which is rewrapped so the
                    // writer sees an ordinary I/O failure.
                    throw new IOException(closed);
                }
                // this$0 is the outer instance the listener's inner class belongs to: the pending
                // request that holds the pipe the app reads from.
                Object request = ReflectionHelpers.getField(ReflectionHelpers.getField(shadowOf(connection), "dataListener"), "this$0");
                // The flush wakes the app's waiting read at once instead of a second later.
                ReflectionHelpers.<OutputStream>getField(request, "incomingDataPipedOutputStream").flush();
            }
        };
    }
}
