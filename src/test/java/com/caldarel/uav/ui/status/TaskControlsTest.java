package com.caldarel.uav.ui.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import com.caldarel.provider.javastruct.DeviceChannelAckBean;
import com.caldarel.provider.javastruct.DeviceEngineStatusBean;
import com.caldarel.provider.javastruct.DeviceMissionStatusBean;
import com.caldarel.provider.javastruct.DeviceRCBean;
import com.caldarel.provider.javastruct.SydBluetoothMessageBean;
import com.caldarel.uav.R;
import com.caldarel.uav.bluetooth.BluetoothClientManager;
import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.bus.MessageSender;
import com.caldarel.uav.callback.DeviceCallbackI;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.developer.StatusDialogPresenter;
import com.caldarel.uav.state.UavCallbackImpl;
import com.caldarel.uav.ui.map.bean.BlueToothData;
import com.caldarel.uav.ui.status.service.StatusView;
import com.caldarel.uav.ui.status.service.impl.StatusServiceImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import vehicle.Vehicle;

@RunWith(RobolectricTestRunner.class)
public class TaskControlsTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Views panel = new Views();
    private final Views screen = new Views();
    private final Vehicle vehicle = new Vehicle();

    /** A view's handler: what it was last given by what (obj, or arg1), and the whats in order. */
    private static final class Views extends Handler {
        final Map<Integer, Object> shown = new ConcurrentHashMap<>();
        final BlockingQueue<Integer> whats = new LinkedBlockingQueue<>();

        @Override
        public void handleMessage(Message msg) {
            shown.put(msg.what, msg.obj != null ? msg.obj : msg.arg1);
            whats.add(msg.what);
        }

        /** Waits until it is given what. */
        void await(int what) throws InterruptedException {
            Integer next;
            do {
                next = whats.poll(5, TimeUnit.SECONDS);
            } while (next != null && next != what);
            assertEquals(Integer.valueOf(what), next);
        }
    }

    @After
    public void stop() throws InterruptedException {
        BluetoothClientManager.getInstance().disconnect();
        BluetoothClientManager.getInstance().setSocketMode(false);
        vehicle.close();
        ConnectionState.bluetoothConnected = false;
        BlueToothData.getInstance().setNewTreaty(true);
        // the old frames' parser, shared state and all, leaves it where the new frames' parser drops the next
        // frame's head: once the reader has parsed its last bytes, one byte puts the new parser back at a head
        for (Thread reader : Thread.getAllStackTraces().keySet()) {
            if (reader.getClass().getSimpleName().equals("InputReaderThread")) {
                reader.join(2000);
            }
        }
        BlueToothData.getInstance().getInputStreamBuffer(new byte[1]);
        ConnectionEventBus.getInstance().stop();
    }

    /** As SydTaskDialog.initView sets up its presenter. */
    private StatusDialogPresenter taskPanel() {
        StatusDialogPresenter presenter = new StatusDialogPresenter(activity, panel);
        presenter.attachView(new DeviceCallbackI() {
        });
        if (presenter.isViewAttached()) {
            presenter.createStatusDialog();
        }
        return presenter;
    }

    /** As SydStatusActivity sets up its presenter, then asks it for the status once its views are ready. */
    private StatusServiceImpl statusScreen() {
        StatusServiceImpl presenter = new StatusServiceImpl(activity, screen);
        presenter.attachView(new StatusView() {
        });
        if (presenter.isViewAttached()) {
            presenter.start();
        }
        presenter.onViewsReady();
        return presenter;
    }

    /**
     * Bluetooth in socket mode (the common setting's default, which resets the link), and the
     * vehicle, a paired device, tapped in the connection dialog's device list.
     */
    private void vehicleOnTheLink() throws Exception {
        ConnectionEventBus.getInstance().start(context);
        ConnectionEventBus.getInstance().setUavCallback(new UavCallbackImpl());
        BluetoothClientManager.getInstance().setSocketMode(true);
        BluetoothClientManager.getInstance().reset();
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("SYD-UAV");
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_DUAL);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Set.of(device));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -40, 0));

        BluetoothClientManager.getInstance().withContext(context).showDeviceDialog(activity);
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.syd_rlv_bluetooth)).getChildAt(0).performClick();
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        long end = System.currentTimeMillis() + 5000;
        while (!ConnectionState.bluetoothConnected && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        ShadowBluetoothSocket shadow = shadowOf(socket);
        vehicle.serveFrames(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
    }

    @Test
    public void theControlsWorkTheVehicleAndItsStatusReachesTheViews() throws Exception {
        vehicleOnTheLink();
        StatusDialogPresenter taskPanel = taskPanel();
        // the speed and flow bars released at 40 and 25; electric, lights, pump up, start
        taskPanel.setStatusIndex(40);
        taskPanel.setPageIndex(25);
        taskPanel.reset();
        taskPanel.clear();
        taskPanel.stop();
        taskPanel.pause();
        // "more": the status screen, which asks for the status and the channels
        StatusServiceImpl statusScreen = statusScreen();
        screen.await(17);
        DeviceEngineStatusBean engine = (DeviceEngineStatusBean) panel.shown.get(11);
        assertEquals(0b10111, engine.getStatus());
        assertEquals(4000, engine.getSpeedOne());
        assertEquals(4000, engine.getSpeedTwo());
        assertEquals(12.5f, engine.getCurrentTwo(), 0f);
        assertEquals(0, engine.getErrorCode());
        assertEquals(36, engine.getDeviceTemperatureTwo());
        DeviceMissionStatusBean work = (DeviceMissionStatusBean) panel.shown.get(12);
        assertEquals(25, work.getFlowValue());
        assertEquals(16, work.getLiquidValue());
        assertEquals(1260, work.getSysVoltageValue());
        assertEquals(2450, work.getMissionVoltageValue());
        DeviceRCBean remote = (DeviceRCBean) screen.shown.get(13);
        assertEquals(20, remote.getThrottleValue());
        assertEquals(50, remote.getDirectionValue());
        assertEquals(60, remote.getChannel10());
        assertEquals(18, ((DeviceChannelAckBean) screen.shown.get(17)).getChannel10());

        // on the status screen: pump down, stop, and the status again
        statusScreen.pumpDecrease();
        statusScreen.controlStop();
        statusScreen.onViewsReady();
        screen.await(17);
        assertEquals(0b00011, ((DeviceEngineStatusBean) screen.shown.get(11)).getStatus());
        assertEquals(0, ((DeviceMissionStatusBean) panel.shown.get(12)).getFlowValue());

        // the common setting switched to the old frames: pump up, answered in old frames
        BlueToothData.getInstance().setNewTreaty(false);
        statusScreen.pumpAdd();
        panel.await(10);
        assertEquals("25", panel.shown.get(2));
        assertEquals("3", panel.shown.get(3));
        assertEquals("3 4000 4000", panel.shown.get(4));
    }

    @Test
    public void aLegacyControlWithNoLinkUpReportsItWasNotSent() {
        // the old protocol, as the common settings' switch selects it
        BlueToothData.getInstance().setNewTreaty(false);
        taskPanel().reset();
        assertEquals(Integer.valueOf(16), panel.whats.poll());
        assertEquals("发送失败", panel.shown.get(16));
        assertNull(panel.whats.poll());
    }

    @Test
    public void aStatusFrameWithAWrongCrcNeverReachesTheViews() throws Exception {
        taskPanel();
        ConnectionState.bluetoothConnected = true;
        SydBluetoothMessageBean<DeviceEngineStatusBean> frame = new SydBluetoothMessageBean<>();
        DeviceEngineStatusBean engine = new DeviceEngineStatusBean();
        byte[] data = new byte[44];
        data[20] = 100;
        engine.setData(data);
        frame.setBody(engine);
        frame.getCrc()[0] ^= 0xFF;
        frame.getCrc()[1] ^= 0xFF;
        byte[] wrong = frame.getByte();
        data[20] = 50;
        frame.setBody(engine);
        byte[] whole = frame.getByte();
        // one read: the tail byte of the frame before, the frame with the wrong CRC, a whole one
        byte[] read = new byte[1 + wrong.length + whole.length];
        read[0] = (byte) 0x9E;
        System.arraycopy(wrong, 0, read, 1, wrong.length);
        System.arraycopy(whole, 0, read, 1 + wrong.length, whole.length);
        MessageSender.sendBytes(read, context);
        assertEquals(Integer.valueOf(11), panel.whats.poll());
        assertEquals(50, ((DeviceEngineStatusBean) panel.shown.get(11)).getSpeedOne());
        assertNull(panel.whats.poll());
    }
}
