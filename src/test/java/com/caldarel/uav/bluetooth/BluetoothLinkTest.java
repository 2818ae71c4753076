/*
 * Robolectric tests of BluetoothClientManager's classic-socket link, driven as a user would drive
 * it. The device list dialog is opened, the one paired device is tapped, and a Vehicle object is
 * attached to the streams of the socket Robolectric creates. Dispatched messages go into one
 * queue, each reduced to a MAVLink payload, a bean or a text, and next picks the first of a wanted
 * class. Connection reports go to a second queue as "type connected", where type 1 is the
 * Bluetooth link. The tests cover packet mode in both directions, a second connection replacing
 * the first, and a frame split over two sends.
 */
package com.caldarel.uav.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import app.protocol.codes.CommandCodes;

import com.caldarel.provider.javastruct.MessageBean;
import com.caldarel.provider.javastruct.SydBluetoothMessageBean;
import com.caldarel.uav.R;
import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.bus.MessageSender;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.connection.MessageListener;
import com.caldarel.uav.state.UavCallbackImpl;
import com.caldarel.uav.tools.PairedVehicle;
import com.caldarel.uav.ui.map.bean.BlueToothData;

import io.dronefleet.mavlink.common.CommandLong;
import io.dronefleet.mavlink.common.Heartbeat;
import io.dronefleet.mavlink.common.MavCmd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import protocol.message.BluetoothPayload;
import util.codec.ByteUtils;
import vehicle.Vehicle;

/**
 * The vehicle is a paired dual-mode device that the scan finds; behind its SPP socket is the vehicle stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLinkTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final ConnectionEventBus bus = ConnectionEventBus.getInstance();
    private final BlockingQueue<Object> received = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> statuses = new LinkedBlockingQueue<>();
    /**
     * A MAVLink packet wins over a bean, and a bean over text, so each dispatch leaves exactly one
     * object in the queue.
     */
    private final MessageListener messageListener = (text, packet, bean) ->
            received.add(packet != null ? packet.getPayload() : bean != null ? bean : text);
    private final Vehicle vehicle = new Vehicle();
    private BluetoothDevice device;

    @Before
    public void vehicleInRange() {
        bus.start(context);
        bus.setUavCallback(new UavCallbackImpl());
        bus.registerMessageListener(21, messageListener);
        bus.registerConnectionListener(21, (type, connected) -> statuses.add(type + " " + connected));

        // Granted before the device is made available and before any test opens the device list.
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        device = PairedVehicle.inRange(context);
    }

    @After
    public void stop() {
        // disconnect all (the connection dialog's cancel card), then leaving socket mode ends the raw reader
        BluetoothClientManager.getInstance().disconnect();
        BluetoothClientManager.getInstance().setSocketMode(false);
        vehicle.close();
        bus.stop();
    }

    /** The connection dialog's Bluetooth card: the device list, the vehicle in it, tapped. */
    private ShadowBluetoothSocket connectFromTheDeviceList() throws Exception {
        // A bare activity exists only to host the dialog; idling the main looper lets the dialog
        // and its list fill before the list is read.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BluetoothClientManager.getInstance().withContext(context).showDeviceDialog(activity);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup list = ShadowDialog.getLatestDialog().findViewById(R.id.syd_rlv_bluetooth);
        // Exactly one row is expected, the paired device from the setup.
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        // the socket that Robolectric hands out for the device
        BluetoothSocket socket = PairedVehicle.socket(device);
        // The connect runs off the test thread, so the socket is checked every 20 ms for up to
        // five seconds; the assertion fails if it never connects.
        long end = System.currentTimeMillis() + 5000;
        while (!socket.isConnected() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(socket.isConnected());
        return shadowOf(socket);
    }

    /**
     * Receivers run on the main looper, so idling right after sending makes the broadcast's
     * effects visible when this returns.
     */
    private void broadcast(Intent intent) {
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls one second at a time for up to five seconds, discarding anything not of the wanted
     * class, such as heartbeats while a payload is awaited; on timeout it throws an AssertionError
     * naming the class.
     */
    private <T> T next(Class<T> type) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            Object message = received.poll(1, TimeUnit.SECONDS);
            if (type.isInstance(message)) {
                return type.cast(message);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void packetModeCarriesMavlinkAndTunnelledFramesBothWays() throws Exception {
        BluetoothClientManager.getInstance().setSocketMode(false);
        ShadowBluetoothSocket socket = connectFromTheDeviceList();
        // The Vehicle reads what the app writes to the socket's output sink and writes its replies
        // to the input feeder that the app reads.
        vehicle.serve(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        broadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // The poll waits up to five seconds, and a null result fails the check.
        assertEquals("1 true", statuses.poll(5, TimeUnit.SECONDS));

        next(Heartbeat.class);
        // A tunnelled frame: its first byte must be 0xAF, and bytes 8 and 9 (copyOfRange's end
        // index 10 is exclusive) must equal the location command code.
        byte[] frame = next(BluetoothPayload.class).getData();
        assertEquals((byte) 0xAF, frame[0]);
        assertArrayEquals(CommandCodes.DEVICE_LOCATION, Arrays.copyOfRange(frame, 8, 10));

        // the arm command as the status bar's slider sends it, and a legacy command through sendBytes
        MessageSender.send(new CommandLong.Builder().targetSystem(1).targetComponent(0)
                .command(MavCmd.MAV_CMD_COMPONENT_ARM_DISARM).param1(1f).build());
        byte[] command = ByteUtils.buildCommand(134, 0, 1);
        BluetoothClientManager.getInstance().sendBytes(command);
        // The bytes given to sendBytes must reach the vehicle unchanged within five seconds; the
        // arm state is checked only after this wait, which follows the MAVLink command sent first.
        assertArrayEquals(command, vehicle.nextVendorFrame(5000));
        assertTrue(vehicle.isArmed());

        // the vehicle goes away: the reader, then its connect task, report the link down
        vehicle.close();
        assertEquals("1 false", statuses.poll(5, TimeUnit.SECONDS));
        assertEquals("1 false", statuses.poll(5, TimeUnit.SECONDS));
        // The static flag must also be cleared once both down reports are in.
        assertFalse(ConnectionState.bluetoothConnected);
    }

    @Test
    public void aSecondConnectionClosesTheFirst() throws Exception {
        BluetoothClientManager.getInstance().setSocketMode(false);
        connectFromTheDeviceList();
        BluetoothSocket first = PairedVehicle.socket(device);
        // the phone hands out a new socket for each connection
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
        connectFromTheDeviceList();
        assertFalse(first.isConnected());
    }

    @Test
    public void aFrameSplitAcrossTwoReadsArrivesWhole() throws Exception {
        // No socket is connected here; the static flag and the new-frame setting are set before
        // sendBytes runs, and the finally block clears the flag even if a send throws, since
        // static state outlives the test.
        ConnectionState.bluetoothConnected = true;
        BlueToothData.getInstance().setNewTreaty(true);
        MessageBean request = new MessageBean();
        request.setMsgId(CommandCodes.command30);
        request.setData(new byte[]{1, 2, 3, 4});
        SydBluetoothMessageBean<MessageBean> frame = new SydBluetoothMessageBean<>();
        frame.setBody(request);
        byte[] bytes = frame.getByte();
        // the first read starts with the tail byte of the frame before and ends inside the header
        byte[] first = new byte[10];
        first[0] = (byte) 0x9E;
        System.arraycopy(bytes, 0, first, 1, 9);
        try {
            MessageSender.sendBytes(first, context);
            MessageSender.sendBytes(Arrays.copyOfRange(bytes, 9, bytes.length), context);
        } finally {
            ConnectionState.bluetoothConnected = false;
        }
        // Only the bodies are compared, so the leading stray byte plays no part in the check.
        assertArrayEquals(frame.getBody(), next(SydBluetoothMessageBean.class).getBody());
    }
}
