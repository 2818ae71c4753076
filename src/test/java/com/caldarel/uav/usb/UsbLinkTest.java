package com.caldarel.uav.usb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.connection.MessageListener;
import com.caldarel.uav.service.SydMessageService;
import com.caldarel.uav.state.UavCallbackImpl;
import com.caldarel.uav.tools.UsbRadio;
import com.caldarel.uav.ui.map.bean.BlueToothData;
import com.galbedex.fpvlibrary.uartvideo.GLHttpVideoSurface;
import com.galbedex.fpvlibrary.uartvideo.VideoDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import vehicle.Vehicle;

/**
 * A USB serial radio (CDC ACM) with the vehicle behind it; the app opens it twice: the serial port and the video
 * module's port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UsbRadio.Manager.class, UsbLinkTest.RadioConnection.class})
public class UsbLinkTest {

    /** Keeps the CDC line coding (SET_LINE_CODING) the connection was last given. */
    @Implements(UsbDeviceConnection.class)
    public static class RadioConnection extends ShadowUsbDeviceConnection {
        volatile byte[] lineCoding;

        @Implementation
        protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
            if (request == 0x20) {
                lineCoding = Arrays.copyOf(buffer, length);
            }
            return length;
        }
    }

    private final Application context = RuntimeEnvironment.getApplication();
    private final UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    private final ConnectionEventBus bus = ConnectionEventBus.getInstance();
    private final BlockingQueue<Object> received = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> statuses = new LinkedBlockingQueue<>();
    private final MessageListener messageListener = (text, packet, bean) ->
            received.add(packet != null ? packet.getPayload() : bean != null ? bean : text);
    private final Vehicle vehicle = new Vehicle();
    private ServiceController<SydMessageService> service;

    @Before
    public void startBus() {
        UsbRadio.Manager.opened.clear();
        bus.start(context);
        bus.setUavCallback(new UavCallbackImpl());
        bus.registerMessageListener(22, messageListener);
        bus.registerConnectionListener(22, (type, connected) -> statuses.add(type + " " + connected));
        BlueToothData.getInstance().setNewTreaty(true);
    }

    @After
    public void stop() {
        if (service != null) {
            service.destroy();
        }
        vehicle.close();
        bus.stop();
    }

    /** A CDC radio as it shows on the USB bus. */
    public static UsbDevice radio() {
        UsbInterface control = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_COMM, 2, 1);
        UsbInterface data = new UsbInterface(1, 0, null, UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        control.setEndpoints(new Parcelable[0]);
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 0);
        configuration.setInterfaces(new Parcelable[]{control, data});
        return new UsbDevice.Builder("/dev/bus/usb/001/003", 0x0483, 0x5740, 0, 0, 0, null, null,
                "1.0", new UsbConfiguration[]{configuration}, null, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
    }

    private <T> T next(Class<T> type, String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Object message = received.poll(1, TimeUnit.SECONDS);
            if (type.isInstance(message) && (prefix == null || message.toString().startsWith(prefix))) {
                return type.cast(message);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void usbRadioCarriesTheReceiversFixesAndTheVideo() throws Exception {
        UsbDevice radio = radio();
        shadowOf(usbManager).addOrUpdateUsbDevice(radio, false);
        // the connection dialog's USB card: the message service started, then connect
        service = Robolectric.buildService(SydMessageService.class).create();
        UsbConnectionManager.getInstance().connect();
        UsbConnectionManager.getInstance().setIsConnect(true);
        // the app has asked for the permission; the user grants it
        PendingIntent asked = PendingIntent.getBroadcast(context, 0, new Intent("com.caldarel.uav.USB_PERMISSION"),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        assertNotNull(asked);
        usbManager.grantPermission(radio);
        asked.send(context, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, radio)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0 true", statuses.poll(5, TimeUnit.SECONDS));
        waitFor(() -> UsbRadio.Manager.opened.size() == 2 && UsbConnectionManager.getInstance().getUartVideo().isRunning());

        UsbDeviceConnection serial = UsbRadio.Manager.opened.get(0);
        UsbDeviceConnection module = UsbRadio.Manager.opened.get(1);
        // 9600 baud little-endian, 1 stop bit, no parity, 8 data bits
        assertArrayEquals(new byte[]{(byte) 0x80, 0x25, 0, 0, 0, 0, 8},
                ((RadioConnection) Shadow.extract(serial)).lineCoding);
        vehicle.serve(UsbRadio.fromApp(serial, null), UsbRadio.toApp(serial));
        vehicle.serveRadio(UsbRadio.fromApp(module, null), UsbRadio.toApp(module));

        // the FPV panel hands the video to its decoder
        BlockingQueue<int[]> rendered = new LinkedBlockingQueue<>();
        GLHttpVideoSurface surface = new GLHttpVideoSurface(context) {
            @Override
            public void renderFrame(byte[] data, int width, int height) {
                rendered.add(new int[]{width, height});
            }
        };
        surface.init();
        VideoDecoder decoder = new VideoDecoder();
        decoder.setSurface(surface);
        UsbConnectionManager.getInstance().setVideoListener(data -> decoder.decodeH264(data, data.length));

        // the receiver's GGA sentences; the vehicle's frames and telemetry are seen from the map screen (ConnectionPanelTest)
        assertTrue(next(String.class, "{\"GpsState\"").contains("\"latitude\":31.2304"));

        int[] frame = rendered.poll(10, TimeUnit.SECONDS);
        assertNotNull(frame);
        assertArrayEquals(new int[]{Vehicle.CAMERA_WIDTH, Vehicle.CAMERA_HEIGHT}, frame);
        decoder.stopDecoding();

        // unplugged
        shadowOf(usbManager).removeUsbDevice(radio);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, radio));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0 false", statuses.poll(5, TimeUnit.SECONDS));
        assertFalse(ConnectionState.usbConnected);
    }
}
