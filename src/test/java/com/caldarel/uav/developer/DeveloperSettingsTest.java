/*
 * Robolectric tests of DeveloperPresenter's input checks and of the end of a firmware update, run
 * over a Bluetooth link in socket mode with new frames. Setup offers firmware from a local
 * CloudServer, starts the bus and connects through the device list dialog. It then hands the
 * socket's streams to a Vehicle serving frames and waits for ConnectionState to report the link
 * up. The presenter posts to the test's Handler, which turns each message into "what obj" text in
 * a queue; next reads that queue while idling the main looper. Teardown undoes setup in reverse,
 * including the static connection flag.
 */
package com.caldarel.uav.developer;

import static com.caldarel.uav.tools.Firmware.FIRMWARE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import com.caldarel.uav.R;
import com.caldarel.uav.bluetooth.BluetoothClientManager;
import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.callback.DeveloperView;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.state.UavCallbackImpl;
import com.caldarel.uav.tools.Firmware;
import com.caldarel.uav.tools.PairedVehicle;
import com.caldarel.uav.ui.login.bean.DeviceUpdateProgress;
import com.caldarel.uav.ui.map.bean.BlueToothData;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import cloud.CloudServer;
import vehicle.Board;
import vehicle.Vehicle;

/**
 * The developer settings' refusals and the firmware update's edge, over the Bluetooth link (socket mode, new frames)
 * to the vehicle stand-in; the cloud stand-in offers firmware V1.2.0 for the device. The settings' jobs themselves are
 * driven from the map screen in SettingsTabsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class DeveloperSettingsTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /** What the settings' handlers are given: what, then obj (a progress as current/max) or arg1. */
    private final BlockingQueue<String> posted = new LinkedBlockingQueue<>();
    /**
     * Bound to the looper of the thread that builds the test, the main looper under Robolectric,
     * so its messages are handled only when that looper is idled.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                return; // the link's up, told again
            }
            // A DeviceUpdateProgress becomes "progress/max", for example "3/10"; otherwise obj is
            // used, or arg1 when obj is null.
            Object obj = msg.obj instanceof DeviceUpdateProgress
                    ? ((DeviceUpdateProgress) msg.obj).getProgress() + "/" + ((DeviceUpdateProgress) msg.obj).getMax()
                    : msg.obj != null ? msg.obj : msg.arg1;
            posted.add(msg.what + " " + obj);
        }
    };
    private final Vehicle vehicle = new Vehicle();
    private final CloudServer.Settings cloudSettings = new CloudServer.Settings();
    private final CloudServer cloud = new CloudServer(cloudSettings);

    @Before
    public void vehicleConnected() throws Exception {
        Firmware.offer(cloudSettings);
        cloud.start();
        ConnectionEventBus.getInstance().start(context);
        ConnectionEventBus.getInstance().setUavCallback(new UavCallbackImpl());
        BlueToothData.getInstance().setNewTreaty(true);
        // the common settings' link reset: no reader left from an earlier link
        BluetoothClientManager.getInstance().reset();
        BluetoothClientManager.getInstance().setSocketMode(true);

        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = PairedVehicle.inRange(context);
        BluetoothClientManager.getInstance().withContext(context).showDeviceDialog(activity);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup list = ShadowDialog.getLatestDialog().findViewById(R.id.syd_rlv_bluetooth);
        list.getChildAt(0).performClick();
        BluetoothSocket socket = PairedVehicle.socket(device);
        // The Vehicle serves the frames the app writes to the socket and answers through its input
        // feeder; the connected flag is then checked every 20 ms for up to five seconds.
        vehicle.serveFrames(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
        long end = System.currentTimeMillis() + 5000;
        while (!ConnectionState.bluetoothConnected && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(ConnectionState.bluetoothConnected);
    }

    @After
    public void stop() {
        BluetoothClientManager.getInstance().disconnect();
        BluetoothClientManager.getInstance().reset();
        BluetoothClientManager.getInstance().setSocketMode(false);
        vehicle.close();
        cloud.stop();
        ConnectionEventBus.getInstance().stop();
        // The flag is static and would otherwise carry into later tests.
        ConnectionState.bluetoothConnected = false;
    }

    /** As DeveloperSettingView.initView sets up its presenter. */
    private DeveloperPresenter developerSettings() {
        // The view has no methods of its own; createController runs only once the view is
        // attached, as in the screen this mirrors.
        DeveloperPresenter presenter = new DeveloperPresenter(activity, handler);
        presenter.attachView(new DeveloperView() {
        });
        if (presenter.isViewAttached()) {
            presenter.createController();
        }
        return presenter;
    }

    /** The next thing the handler is given; the main looper runs meanwhile. */
    private String next() throws InterruptedException {
        // Polls every 20 ms and idles the main looper between polls so posted messages get
        // handled; gives up after ten seconds and returns null.
        long end = System.currentTimeMillis() + 10000;
        String message;
        while ((message = posted.poll(20, TimeUnit.MILLISECONDS)) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return message;
    }

    /** The developer settings' update button: check, download, then the update as the device asks for it. */
    private void update(DeveloperPresenter presenter) throws InterruptedException {
        // The expected order is: download start, any number of download progress messages (what
        // 7), download done, request sent, one progress message per chunk, then the final message
        // (what 8).
        presenter.checkVersion();
        assertEquals("6 开始下载固件", next());
        String message;
        // Consumes download progress until the first message not starting with "7 ", which must be
        // the download-done message.
        while ((message = next()).startsWith("7 ")) {
            // the download's progress
        }
        assertEquals("6 固件下载完成", message);
        assertEquals("6 已发送升级请求", next());
        // Ceiling division: with, say, 1000 bytes and a 256-byte chunk, (1000 + 255) / 256 gives 4
        // chunks, the last one partial, reported as 1/4 through 4/4.
        int chunks = (FIRMWARE.length + Board.CHUNK - 1) / Board.CHUNK;
        for (int chunk = 1; chunk <= chunks; chunk++) {
            assertEquals("7 " + chunk + "/" + chunks, next());
        }
        assertEquals("8 升级文件发送成功，设备重启中", next());
    }

    @Test
    public void aChunkRequestPastTheEndOfTheFileGetsNoAnswerAndTheLinkReadsOn() throws Exception {
        update(developerSettings());
        BlockingQueue<Object> frames = new LinkedBlockingQueue<>();
        // Registered after the update, so only frames arriving later are collected.
        ConnectionEventBus.getInstance().registerMessageListener(30, (text, packet, bean) -> {
            if (bean != null) {
                frames.add(bean);
            }
        });
        // Asks for one chunk past the file's end; frames must keep arriving afterwards, and
        // nothing new may reach the handler.
        vehicle.board().read(FIRMWARE.length + Board.CHUNK);
        // the vehicle's status frames, every second, still come in after it
        assertNotNull(frames.poll(3, TimeUnit.SECONDS));
        assertNotNull(frames.poll(3, TimeUnit.SECONDS));
        // A poll with no wait: only what the handler already holds counts.
        assertNull(posted.poll());
    }

    @Test
    public void anEmptyInitFileIsRefused() throws Exception {
        File file = new File(context.getFilesDir(), "initDevice.txt");
        // An existing file with zero bytes.
        Files.write(file.toPath(), new byte[0]);
        developerSettings();
        // The file path reaches the presenter as JSON text on link type 0; the refusal must
        // already be in the queue when the plain poll runs, and no vendor frame may reach the
        // vehicle within 500 ms.
        ConnectionEventBus.getInstance().dispatchText(0, new Gson().toJson(Map.of("filePath", file.getPath())));
        assertEquals("5 发送失败", posted.poll());
        assertNull(vehicle.nextVendorFrame(500));
    }

    @Test
    public void aSerialNumberUnder200IsRefused() throws Exception {
        // 199 is the largest value below 200, the limit named by the test.
        developerSettings().setSerialNumber(199);
        assertEquals("5 序列号错误，不能小于200", posted.poll());
        assertNull(vehicle.nextVendorFrame(500));
    }
}
