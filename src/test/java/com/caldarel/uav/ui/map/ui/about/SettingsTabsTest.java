/*
 * Drives the map screen's settings tabs (common, developer, devices and about) through their
 * views. Each test opens the map in one of two ways: from the launcher with login skipped,
 * optionally in developer mode, or after a real login against the CloudServer. start() fills that
 * server with two assets and a firmware offer before starting it. Where a vehicle is needed, it is
 * reached over Wi-Fi or a shadowed Bluetooth socket, and setting() polls the vehicle's board for
 * values the app has sent. stop() tears down the screen first, then the links, vehicle and server,
 * and finally resets the singletons, static flags and preferences that persist across tests in the
 * process.
 */
package com.caldarel.uav.ui.map.ui.about;

import static com.caldarel.uav.tools.AppScreens.waitFor;
import static com.caldarel.uav.tools.Firmware.FIRMWARE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.maps.TextureMapView;
import com.caldarel.uav.R;
import com.caldarel.uav.bluetooth.BluetoothClientManager;
import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.config.AppConfig;
import com.caldarel.uav.config.CruiseConfig;
import com.caldarel.uav.config.PanelSelection;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.rtk.CurrentDevice;
import com.caldarel.uav.tools.Firmware;
import com.caldarel.uav.tools.AppScreens;
import com.caldarel.uav.tools.DeviceTab;
import com.caldarel.uav.tools.LoginEncoder;
import com.caldarel.uav.ui.map.bean.BlueToothData;
import com.caldarel.uav.ui.map.ui.SydMapActivity;
import com.caldarel.uav.ui.status.SydStatusActivity;
import com.caldarel.uav.util.prefs.AppPreferences;
import com.caldarel.uav.wifi.WifiConnection;
import com.caldarel.ui.widget.SydNumberProgressBar;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cloud.CloudServer;
import logging.upload.AsyncLogger;
import logging.upload.FileUploader;
import vehicle.Board;
import vehicle.Vehicle;

/**
 * The settings tabs of the map screen, reached from the launcher (skipping the login, or logged in for the devices) and
 * driven through their views; the vehicle stand-in on Wi-Fi or Bluetooth, the cloud stand-in with its user's two devices
 * and firmware V1.2.0 for them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabsTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Shared with the server; start() fills it before cloud.start().
     */
    private final CloudServer.Settings cloudSettings = new CloudServer.Settings();
    private final CloudServer cloud = new CloudServer(cloudSettings);
    private final Vehicle vehicle = new Vehicle();
    private ActivityController<SydMapActivity> screen;
    private SydMapActivity map;
    /**
     * A replacement HTTP server that one test starts; stop() closes it only when it was set.
     */
    private HttpServer down;

    @Before
    public void start() throws Exception {
        cloudSettings.encoder = new LoginEncoder();
        // Asset numbers and the names the cloud returns for the user's devices; the devices tab
        // lists them in this order.
        cloudSettings.assets.put("260", "植保机");
        cloudSettings.assets.put("261", "测绘机");
        // Registers the firmware release on the cloud before it starts.
        Firmware.offer(cloudSettings);
        cloud.start();
        // a login earlier in this process has set it
        AppConfig.devicePath = null;
        // Bluetooth scan and connect are granted together with storage, phone state and location,
        // so no test meets a permission request for them.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        // the device's id: Android reads it through the system settings from the secure ones, Robolectric does not
        Settings.System.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    @After
    public void stop() throws InterruptedException {
        // screen stays null when a test fails before opening the map.
        if (screen != null) {
            screen.destroy();
        }
        // Both links are singletons: each is disconnected, and Bluetooth is reset and taken out of
        // socket mode, whichever link the test used.
        WifiConnection.getInstance().disconnect();
        BluetoothClientManager.getInstance().disconnect();
        BluetoothClientManager.getInstance().reset();
        BluetoothClientManager.getInstance().setSocketMode(false);
        vehicle.close();
        cloud.stop();
        if (down != null) {
            down.stop(0);
        }
        ConnectionEventBus.getInstance().stop();
        ConnectionState.bluetoothConnected = false;
        ConnectionState.wifiConnected = false;
        // The frame format goes back to the new one, which the old-format test turns off.
        BlueToothData.getInstance().setNewTreaty(true);
        // as in TaskControlsTest: once the reader has parsed the last old frames, one byte puts the new frames' parser
        // back at a frame's head
        for (Thread reader : Thread.getAllStackTraces().keySet()) {
            // Each reader thread gets up to 2 s to finish before the one-byte feed below.
            if (reader.getClass().getSimpleName().equals("InputReaderThread")) {
                reader.join(2000);
            }
        }
        BlueToothData.getInstance().getInputStreamBuffer(new byte[1]);
        CurrentDevice.getInstance().setReady(false);
        CurrentDevice.getInstance().setDevice(null);
        PanelSelection.settingSelected = false;
        PanelSelection.connectionSelected = false;
        // the app keeps its preferences in one object for the process: the settings changed go back to their defaults
        AppPreferences.putBoolean(context, "isLocalBluetoothArgeement", true);
        AppPreferences.putBoolean(context, "isNewTreaty", true);
        AppPreferences.putBoolean(context, "isQxwz", false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the launcher: the login screen (five taps on its developer label for the developer mode), then skip. */
    private void openMap(boolean developer) {
        screen = AppScreens.mapFromLauncher(developer);
        map = screen.get();
    }

    /**
     * The return type follows the caller's variable, so a view of the wrong class fails with
     * ClassCastException where it is assigned.
     */
    private <T extends View> T view(int id) {
        return map.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    /** The settings button of the status bar (one click a 300 ms), then a tab. */
    private void settings(int tab) throws InterruptedException {
        Thread.sleep(310);
        click(R.id.syd_iv_setting);
        // Opening settings already shows the common tab, so that tab takes no extra click.
        if (tab != R.id.syd_fragment_common_tag) {
            click(tab);
        }
    }

    /** A tap at the given share of a seek bar's width, as a finger lifts there. */
    private static void tap(View bar, float share) {
        // For example, on a bar 200 px wide, a share of 0.6 puts both the down and the up event at
        // x = 120.
        float x = bar.getWidth() * share;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 1, 0));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** In socket mode (the common setting's default): the connection panel's Bluetooth card, the vehicle behind it. */
    private void vehicleOnBluetooth() throws Exception {
        // The vehicle reads what the app writes to the socket and writes its frames into what the
        // app reads.
        ShadowBluetoothSocket socket = AppScreens.bluetoothToTheVehicle(map);
        vehicle.serveFrames(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
    }

    /** A setting once it has reached the vehicle's board. */
    private Integer setting(String name) throws InterruptedException {
        // Up to 250 waits of 20 ms, 5 s in all. A value that never arrives gives null, which fails
        // the caller's assertEquals.
        for (int i = 0; i < 250 && vehicle.board().setting(name) == null; i++) {
            Thread.sleep(20);
        }
        return vehicle.board().setting(name);
    }

    @Test
    public void theMapSwitchTurnsTheMapToStandardAndBack() throws Exception {
        openMap(false);
        settings(R.id.syd_fragment_common_tag);
        TextureMapView mapView = view(R.id.map);
        click(R.id.syd_sb_map);
        // The first click sets map type 1 and the second sets type 2.
        assertEquals(1, mapView.getMap().getMapType());
        click(R.id.syd_sb_map);
        assertEquals(2, mapView.getMap().getMapType());
    }

    @Test
    public void theCruiseSpeedIsAskedOfTheVehicleAndTheSpeedPickedIsSetOnIt() throws Exception {
        openMap(false);
        AppScreens.wifiToTheVehicle(map, vehicle.listenTcp(0));
        // the link up asks for it at once; the bar goes from 2 to 12 m/s
        waitFor(() -> "5.0".equals(text(view(R.id.syd_fragment_common_tv_speed))));
        settings(R.id.syd_fragment_common_tag);
        SeekBar bar = view(R.id.syd_fragment_common_sb_speed);
        // Progress 30 is the 5.0 the vehicle answered, on the 2 to 12 m/s scale: 2 + 30 × 0.1 =
        // 5.0.
        assertEquals(30, bar.getProgress());
        // A tap at 0.6 of the width shows 8.3 before the vehicle has answered.
        tap(bar, 0.6f);
        assertEquals("8.3", text(view(R.id.syd_fragment_common_tv_speed)));
        // the vehicle takes it, and its answer leaves the bar where the finger left it
        waitFor(() -> vehicle.cruiseSpeed == 8.3f && CruiseConfig.cruiseSpeed == 8.3f);
        idle();
        // 63 is that speed on the bar, 2 + 63 × 0.1 = 8.3; the vehicle's reply leaves it
        // unchanged.
        assertEquals(63, bar.getProgress());
        assertEquals("8.3", text(view(R.id.syd_fragment_common_tv_speed)));
    }

    @Test
    public void theJoystickSwitchShowsNoRockerWithoutALink() throws Exception {
        openMap(false);
        settings(R.id.syd_fragment_common_tag);
        click(R.id.syd_fragment_common_sb_joystick);
        // Without a link, the switch leaves the rocker hidden.
        assertEquals(View.GONE, view(R.id.joy).getVisibility());
    }

    @Test
    public void theOldFrameFormatIsReadAndSentOnTheBluetoothLink() throws Exception {
        // true turns on the developer mode, which the developer tab needs.
        openMap(true);
        vehicleOnBluetooth();
        settings(R.id.syd_fragment_common_tag);
        // This switch moves the app to the old frame format, and setNewFrames(false) makes the
        // vehicle match it.
        click(R.id.syd_sb_bluetooth_select);
        vehicle.setNewFrames(false);
        settings(R.id.syd_fragment_developer_tag);
        // the vehicle's voltage frame (5) in the old format
        waitFor(() -> "12.6".equals(text(view(R.id.syd_fragment_developer_battery_dynamic_show))));
        click(R.id.syd_fragment_developer_control_turnaround);
        byte[] frame;
        do {
            // Vendor frames are read until one starts with 0xAB; a null ends the loop and fails
            // the assertNotNull below.
            frame = vehicle.nextVendorFrame(5000);
        } while (frame != null && frame[0] != (byte) 0xAB);
        assertNotNull(frame);
        // The frame's third byte, read unsigned, must be 132.
        assertEquals(132, frame[2] & 0xFF);
    }

    @Test
    public void deviceStatusOpensTheStatusScreen() throws Exception {
        openMap(false);
        settings(R.id.syd_fragment_common_tag);
        click(R.id.syd_fragment_common_device_status);
        // The status screen is the next activity the map started.
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(SydStatusActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void uploadLogSendsTheAppsLogFileToTheAddressTheCloudGives() throws Exception {
        // Logged in, so the cloud knows the user and can return the upload address.
        screen = AppScreens.mapAfterLogin("pilot", "pilot123");
        map = screen.get();
        click(R.id.syd_iv_connection);
        click(R.id.syd_iv_log);
        settings(R.id.syd_fragment_common_tag);
        click(R.id.syd_fragment_common_upload_log);
        // The toast appears after a successful upload, and the server then holds exactly one log
        // under its path.
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, cloud.logs().size());
        // the device id (the Android id, to 15 characters), the time, the file's name
        String path = cloud.logs().keySet().iterator().next();
        assertTrue(path, path.matches("/log/9774d56d682e549/\\d+/syd_app_log\\.log"));
        String log = new String(cloud.logs().get(path), StandardCharsets.UTF_8);
        // the app's own lines of this run: the login, then the tap on 上传日志
        assertTrue(log, log.contains(" lz: d login success, startActivity to SydMapActivity.java\n"));
        assertTrue(log, log.contains(" lz: SydSettingCommon mSydCommonUploadLog.setOnClickListener\n"));
    }

    @Test
    public void uploadLogShowsNoSuccessWhenTheUploadFails() throws Exception {
        // the user keeps storage from the app, so no log file is named (nor one left from an earlier test): none to send
        FileUploader.setUploadFile(null);
        AsyncLogger.setListener(null);
        // Storage is denied before the map opens, so this run names no log file.
        shadowOf(context).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openMap(false);
        settings(R.id.syd_fragment_common_tag);
        click(R.id.syd_fragment_common_upload_log);
        // The settings page logs the upload address once it has it. The loop then allows 400 ms
        // (20 × 20 ms) for any toast to show.
        waitFor(() -> ShadowLog.getLogsForTag("SydSettingCommon").stream().anyMatch(item -> item.msg.contains("/log/")));
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            idle();
        }
        // No success toast appears and nothing reaches the server.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(cloud.logs().isEmpty());
    }

    @Test
    public void anErrorPageOfTheCloudIsToldOnUploadAndOnTheDevicesTab() throws Exception {
        screen = AppScreens.mapAfterLogin("pilot", "pilot123");
        map = screen.get();
        // the cloud is down for maintenance: each request is answered 503 with a page
        cloud.stop();
        // 8088 is the port in the cloud addresses the app uses, as the about-page test shows; the
        // CloudServer is stopped before this server binds.
        down = HttpServer.create(new InetSocketAddress("127.0.0.1", 8088), 0);
        down.createContext("/", exchange -> {
            byte[] page = "<html><body>maintenance</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(503, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        down.start();
        settings(R.id.syd_fragment_common_tag);
        click(R.id.syd_fragment_common_upload_log);
        // The toast shows the 503 status's reason phrase, not the page body.
        waitFor(() -> "Service Unavailable".equals(ShadowToast.getTextOfLatestToast()));
        // Cleared so that the second wait needs a fresh toast from the devices tab.
        ShadowToast.reset();
        click(R.id.syd_fragment_device_tag);
        waitFor(() -> "Service Unavailable".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theDevicesTabListsTheUsersDevicesAndATapPicksOneAndChecksItsVersion() throws Exception {
        screen = AppScreens.mapAfterLogin("pilot", "pilot123");
        map = screen.get();
        ViewGroup list = DeviceTab.open(map);
        assertEquals(2, list.getChildCount());
        // Row 1 is the second asset, 261, shown offline. Its name is in the index field and its
        // number in the id field.
        View row = list.getChildAt(1);
        assertEquals("测绘机", text(row.findViewById(R.id.tv_param_index)));
        assertEquals("261", text(row.findViewById(R.id.tv_param_id)));
        assertEquals("离线", text(row.findViewById(R.id.tv_param_value)));
        // A tap makes the row the current device and starts a version check, whose answer the
        // video dialog's controller logs.
        row.performClick();
        assertEquals("261", CurrentDevice.getInstance().getDevice().getUavSn());
        waitFor(() -> ShadowLog.getLogsForTag("SydVideoDialogController").stream().anyMatch(item ->
                item.msg.equals("DeviceVersionResponseBean{version=[Version{url='http://cloud.vendor.example:8088/download/ENGINEC/V1.2.0',"
                        + " version='V1.2.0'}]}")));
    }

    @Test
    public void eachCalibrationFieldAndButtonReachesTheVehicle() throws Exception {
        openMap(true);
        vehicleOnBluetooth();
        settings(R.id.syd_fragment_developer_tag);
        // the turnaround switch; the vehicle answers with its work status: liquid and batteries shown
        click(R.id.syd_fragment_developer_control_turnaround);
        // The switch reaches the board as switch.3 set to 1.
        assertEquals(Integer.valueOf(1), setting("switch.3"));
        // The vehicle's work-status answer fills the load battery, dynamic battery and liquid
        // fields.
        waitFor(() -> "24.5".equals(text(view(R.id.syd_fragment_developer_battery_load_show))));
        assertEquals("12.6", text(view(R.id.syd_fragment_developer_battery_dynamic_show)));
        assertEquals("16", text(view(R.id.syd_fragment_developer_show)));

        // Each row is a field, the text typed into it and its confirm button. Decimal values reach
        // the board multiplied by 100: 1.25 gives 125 and 22.2 gives 2220. The liquid value 45 and
        // the serial 260 arrive as typed.
        Object[][] fields = {{R.id.syd_fragment_developer_setting_pid_p_mission, "1.25", R.id.syd_fragment_developer_setting_pid_p_confirm},
                {R.id.syd_fragment_developer_setting_pid_i_mission, "0.2", R.id.syd_fragment_developer_setting_pid_i_confirm},
                {R.id.syd_fragment_developer_setting_pid_d_mission, "0.35", R.id.syd_fragment_developer_setting_pid_d_confirm},
                {R.id.syd_fragment_developer_setting_voltage_dynamic, "22.2", R.id.syd_fragment_developer_setting_voltage_dynamic_confirm},
                {R.id.syd_fragment_developer_setting_voltage_mission, "21.6", R.id.syd_fragment_developer_setting_voltage_mission_confirm},
                {R.id.syd_fragment_developer_setting_sn_mission, "260", R.id.syd_fragment_developer_setting_sn_mission_confirm},
                {R.id.syd_fragment_developer_reality, "45", R.id.syd_fragment_developer_confirm},
                {R.id.syd_fragment_developer_battery_dynamic_reality, "12.8", R.id.syd_fragment_developer_battery_dynamic_confirm},
                {R.id.syd_fragment_developer_battery_load_reality, "24", R.id.syd_fragment_developer_battery_load_confirm}};
        for (Object[] field : fields) {
            ((EditText) view((Integer) field[0])).setText((String) field[1]);
            click((Integer) field[2]);
        }
        // the channel: the function list of the code picked, then a function in it
        ((Spinner) view(R.id.syd_fragment_developer_channel_code)).setSelection(2);
        idle();
        ((Spinner) view(R.id.syd_fragment_developer_channel_setting)).setSelection(1);
        idle();

        assertEquals(Integer.valueOf(125), setting("pid.p"));
        assertEquals(Integer.valueOf(20), setting("pid.i"));
        assertEquals(Integer.valueOf(35), setting("pid.d"));
        assertEquals(Integer.valueOf(2220), setting("task.2"));
        assertEquals(Integer.valueOf(2160), setting("task.3"));
        assertEquals(Integer.valueOf(260), setting("sn"));
        assertEquals(Integer.valueOf(16), setting("calibration.2.shown"));
        assertEquals(Integer.valueOf(45), setting("calibration.2.real"));
        // The shown calibration values come from the vehicle's own status, multiplied by 100 for
        // the batteries: 12.6 gives 1260 and 24.5 gives 2450. The liquid value 16 arrives as is.
        assertEquals(Integer.valueOf(1260), setting("calibration.0.shown"));
        assertEquals(Integer.valueOf(1280), setting("calibration.0.real"));
        assertEquals(Integer.valueOf(2450), setting("calibration.1.shown"));
        assertEquals(Integer.valueOf(2400), setting("calibration.1.real"));
        assertEquals(Integer.valueOf(17), setting("channel.2"));
    }

    @Test
    public void theInitDataOfTheAssetArrivesAtTheVehicle() throws Exception {
        openMap(true);
        vehicleOnBluetooth();
        settings(R.id.syd_fragment_developer_tag);
        click(R.id.syd_developer_initdata);
        // The positive button takes the asset's init data; the negative one, in the next test,
        // takes a picked file.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Integer.valueOf(2220), setting("task.2"));
        assertEquals(Integer.valueOf(120), setting("pid.p"));
        assertEquals(Integer.valueOf(30), setting("pid.d"));
        assertEquals(Integer.valueOf(1900), setting("channel.5"));
    }

    @Test
    public void theInitDataOfAPickedFileArrivesAtTheVehicle() throws Exception {
        openMap(true);
        vehicleOnBluetooth();
        settings(R.id.syd_fragment_developer_tag);
        click(R.id.syd_developer_initdata);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        ShadowActivity.IntentForResult chooser;
        do {
            // the permission requests are started too
            chooser = shadowOf(map).getNextStartedActivityForResult();
        } while (!Intent.ACTION_GET_CONTENT.equals(chooser.intent.getAction()));

        File file = new File(Environment.getExternalStorageDirectory(), "Download/initDevice.txt");
        file.getParentFile().mkdirs();
        // The file's values reach the board unscaled: voltageMission 2250 as task.3, iValue 12 as
        // pid.i and channel5 1800 as channel.5.
        Files.write(file.toPath(), ("{\"voltagePower\":2300,\"voltageMission\":2250,\"pValue\":90,\"iValue\":12,"
                + "\"dValue\":25,\"channel2\":1400,\"channel3\":1200,\"channel5\":1800}").getBytes(StandardCharsets.UTF_8));
        // Hands the file back to the screen as the chooser's result.
        shadowOf(map).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(Integer.valueOf(2250), setting("task.3"));
        assertEquals(Integer.valueOf(12), setting("pid.i"));
        assertEquals(Integer.valueOf(1800), setting("channel.5"));
    }

    @Test
    public void theFirmwareUpdateShowsItsProgressUntilTheDeviceHasIt() throws Exception {
        openMap(true);
        vehicleOnBluetooth();
        settings(R.id.syd_fragment_developer_tag);
        click(R.id.syd_fragment_developer_update);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog closes once the last chunk has been sent.
        waitFor(() -> !dialog.isShowing());
        SydNumberProgressBar progress = dialog.findViewById(R.id.syd_device_update_progressbar);
        // Chunks are counted by ceiling division. For example, 1000 bytes in chunks of 256 give
        // (1000 + 255) / 256 = 4. Both the bar's max and its final progress equal this count.
        int chunks = (FIRMWARE.length + Board.CHUNK - 1) / Board.CHUNK;
        assertEquals(chunks, progress.getMax());
        assertEquals(chunks, progress.getProgress());
        waitFor(() -> "升级文件发送成功，设备重启中".equals(ShadowToast.getTextOfLatestToast()));
        // The board holds the whole image after the device restarts, and it is compared byte for
        // byte.
        waitFor(() -> vehicle.board().firmware().length > 0);
        assertArrayEquals(FIRMWARE, vehicle.board().firmware());
    }

    @Test
    public void theVehiclesCoordinatesAreCopiedToTheClipboard() throws Exception {
        openMap(true);
        vehicleOnBluetooth();
        settings(R.id.syd_fragment_developer_tag);
        // The vehicle reports its position, and the page shows longitude and latitude to four
        // decimals.
        vehicle.reportFix();
        waitFor(() -> "121.4737".equals(text(view(R.id.syd_fragment_developer_setting_lon))));
        assertEquals("31.2304", text(view(R.id.syd_fragment_developer_setting_lat)));
        // A click on the latitude copies its text and confirms with a toast.
        click(R.id.syd_fragment_developer_setting_lat);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("31.2304", clipboard.getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAboutPagesLoadIntoTheWebView() throws Exception {
        openMap(false);
        settings(R.id.syd_fragment_about_tag);
        WebView page = view(R.id.syd_about_wv);
        // The user clause loads when the tab opens, and the two buttons switch between it and the
        // law page.
        assertEquals("http://cloud.vendor.example:8088/userclause.html", shadowOf(page).getLastLoadedUrl());
        click(R.id.syd_about_bt_personallaw);
        assertEquals("http://cloud.vendor.example:8088/law.html", shadowOf(page).getLastLoadedUrl());
        click(R.id.syd_about_bt_userclause);
        assertEquals("http://cloud.vendor.example:8088/userclause.html", shadowOf(page).getLastLoadedUrl());
    }
}
