/*
 * Drives the map screen's connection panel under Robolectric, with one test per link kind: USB
 * radio, Bluetooth socket, Wi-Fi over TCP, and MQTT through a local broker. Each test checks how
 * the card looks and the status bar labels that the vehicle's frames update. A test starts the
 * map, opens the panel so that panel holds the newest ConnectionDialog, clicks a card, then feeds
 * or cuts the link and polls with waitFor, which keeps idling the main looper so posted UI work
 * runs. Singletons and the static ConnectionState and PanelSelection flags outlive a test, so
 * closeAll takes every link down and clears them.
 */
package com.caldarel.uav.ui.map.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.mqtt.MqttManager;

import com.caldarel.uav.R;
import com.caldarel.uav.bluetooth.BluetoothClientManager;
import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.bus.MessageSender;
import com.caldarel.uav.config.PanelSelection;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.rtk.CurrentDevice;
import com.caldarel.uav.tools.AppScreens;
import com.caldarel.uav.tools.DeviceTab;
import com.caldarel.uav.tools.LoginEncoder;
import com.caldarel.uav.tools.MqttBroker;
import com.caldarel.uav.tools.PairedVehicle;
import com.caldarel.uav.ui.map.ui.SydMapActivity;
import com.caldarel.uav.tools.UsbRadio;
import com.caldarel.uav.util.prefs.AppPreferences;
import com.caldarel.uav.wifi.WifiConnection;

import io.dronefleet.mavlink.common.CommandLong;
import io.dronefleet.mavlink.common.MavCmd;
import io.moquette.broker.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import cloud.CloudServer;
import vehicle.CloudLink;
import vehicle.Vehicle;

/**
 * The connection panel, opened from the map screen's status bar: each card links the vehicle stand-in, the card and
 * the status bar show it, and "cancel" (or, for MQTT, a long press) takes the link down.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbRadio.Manager.class)
public class ConnectionPanelTest {
    /**
     * Shared by the radio, the preference lookups and the MQTT manager, so all of them see the
     * same Robolectric application.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * One vehicle per test, wired to a different transport in each (radio, socket streams, TCP
     * port or cloud link); closeAll always closes it.
     */
    private final Vehicle vehicle = new Vehicle();
    private ActivityController<SydMapActivity> screen;
    private SydMapActivity map;
    private ConnectionDialog panel;
    /**
     * closeAll closes it in every test, including those that never attach it.
     */
    private final UsbRadio radio = new UsbRadio(context);
    /**
     * Only the MQTT test sets broker, cloudLink and cloud, which is why closeAll checks each of
     * them for null.
     */
    private Server broker;
    private CloudLink cloudLink;
    private CloudServer cloud;

    @Before
    public void openTheMap() {
        // Granted before any screen is created, so the screens find storage, location and
        // Bluetooth permissions already held.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
    }

    @After
    public void closeAll() {
        // Transports go down first, then the screen, then the peers behind them; every singleton
        // and static flag touched by a test is reset here because it survives into the next test.
        WifiConnection.getInstance().disconnect();
        MqttManager.getInstance(context).disconnect();
        // Undoes the socket mode that the Bluetooth test turns on, then resets the manager in the
        // default mode.
        BluetoothClientManager.getInstance().setSocketMode(false);
        BluetoothClientManager.getInstance().reset();
        radio.close();
        if (screen != null) {
            screen.destroy();
        }
        vehicle.close();
        if (cloudLink != null) {
            cloudLink.close();
        }
        if (broker != null) {
            broker.stopServer();
        }
        if (cloud != null) {
            cloud.stop();
            // Cleared together with the cloud so that no device chosen during the MQTT test stays
            // selected in the singleton.
            CurrentDevice.getInstance().setDevice(null);
        }
        // Static flags outlive the activity; resetting them stops a link left up in one test from
        // showing as up in the next.
        ConnectionState.usbConnected = false;
        ConnectionState.bluetoothConnected = false;
        ConnectionState.wifiConnected = false;
        ConnectionState.mqttConnected = false;
        PanelSelection.connectionSelected = false;
        PanelSelection.settingSelected = false;
    }

    /** Runs the main looper until done, at most the given time; true if done. */
    private static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        // Polls every 20 ms and idles the main looper each round, since card and label updates are
        // posted there. The condition is tested once more after the deadline, so waitFor(() ->
        // false, 1000) simply idles the looper for about a second and returns false.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Fails the test after ten seconds rather than letting it hang.
        assertTrue(waitFor(done, 10000));
    }

    /** From the launcher, skipping the login, to the map screen. */
    private void startTheMap() {
        screen = AppScreens.mapFromLauncher(false);
        map = screen.get();
    }

    /** The status bar's connection button. */
    private void openThePanel() {
        map.findViewById(R.id.syd_iv_connection).performClick();
        ViewGroup panels = map.findViewById(R.id.syd_map_dialog);
        // The last child of the dialog container is taken as the panel just opened, so this must
        // run right after the click.
        panel = (ConnectionDialog) panels.getChildAt(panels.getChildCount() - 1);
        assertEquals(View.VISIBLE, panels.getVisibility());
    }

    private void click(int card) {
        panel.findViewById(card).performClick();
        // One idle runs what the click posted to the main looper; results that arrive from other
        // threads still need waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A card as it shows: its background (linked, failed, idle) and its status icon. */
    private String card(int background, int icon) {
        // The colours are resolved from the map's resources, so the check follows the app's own
        // colour values. A colour outside these three maps to null and reads as "null".
        Map<Integer, String> colours = Map.of(
                map.getColor(R.color.syd_connection_background_color), "linked",
                map.getColor(R.color.syd_disconnection_background_color), "failed",
                map.getColor(R.color.syd_not_connection_background_color), "idle");
        String shown = colours.get(((ColorDrawable) panel.findViewById(background).getBackground()).getColor());
        Drawable status = ((ImageView) panel.findViewById(icon)).getDrawable();
        // For example, a linked card with its success icon reads "linked icon_connection_success";
        // with no icon drawable only the colour word comes back.
        return status == null ? shown
                : shown + " " + map.getResources().getResourceEntryName(shadowOf(status).getCreatedFromResId());
    }

    /** A status bar item's label. */
    private String label(int item) {
        // Looks up the title inside the given item, since every status bar item carries a view
        // with the same id.
        return ((TextView) map.findViewById(item).findViewById(R.id.stv_title_bar_text)).getText().toString();
    }

    /** The arm command as the status bar's unlock slider sends it. */
    private static void arm() {
        // A param1 of 1 asks MAV_CMD_COMPONENT_ARM_DISARM to arm, while 0 would disarm. The tests
        // call this only after a card is linked, then check vehicle.isArmed.
        MessageSender.send(new CommandLong.Builder().targetSystem(1).targetComponent(0)
                .command(MavCmd.MAV_CMD_COMPONENT_ARM_DISARM).param1(1f).build());
    }

    @Test
    public void usbCardConnectsTheAttachedRadio() throws Exception {
        // Attached before the map starts, so the radio is already present when the map screen's
        // message service looks for it.
        radio.attach();
        startTheMap();
        openThePanel();
        click(R.id.syd_usb_connect);
        // the message service that the map screen started asks for the radio; the user allows it
        radio.connect(vehicle, null);
        waitFor(() -> "linked icon_connection_success".equals(
                card(R.id.syd_rl_usb_connect_background, R.id.siv_usb_connection_status)));

        // the vehicle's position (through the radio module) shows on the status bar
        waitFor(() -> "定位等级:低".equals(label(R.id.syd_iv_status_gps)));

        // Cancelling leaves the card idle with the failed icon, whereas losing the device below
        // turns it failed.
        click(R.id.syd_cancel_connect);
        assertFalse(ConnectionState.usbConnected);
        assertEquals("idle icon_connection_failed",
                card(R.id.syd_rl_usb_connect_background, R.id.siv_usb_connection_status));

        // the card links the radio, still plugged in, again: the armed state shows on the status bar
        click(R.id.syd_usb_connect);
        // No waitFor here: the radio is still plugged in and allowed, so the relink is checked
        // right after the click's looper idle.
        assertEquals("linked icon_connection_success",
                card(R.id.syd_rl_usb_connect_background, R.id.siv_usb_connection_status));
        arm();
        waitFor(() -> "解锁".equals(label(R.id.syd_iv_status_safety)));
        assertTrue(vehicle.isArmed());

        // a USB stick pulled out leaves the radio's link up
        UsbRadio.stickPulledOut(context);
        assertTrue(ConnectionState.usbConnected);

        // unplugged: the link goes down
        radio.unplug();
        // Unlike cancel, an unplugged radio shows the failed background, and the flag is already
        // false without idling.
        assertFalse(ConnectionState.usbConnected);
        assertEquals("failed icon_connection_failed",
                card(R.id.syd_rl_usb_connect_background, R.id.siv_usb_connection_status));
    }

    @Test
    public void bluetoothCardListsTheVehicleAndConnectsTheOneTapped() throws Exception {
        // Set up before the map starts, so the device is in range by the time the Bluetooth card
        // lists devices.
        BluetoothDevice device = PairedVehicle.inRange(context);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        startTheMap();
        // the raw frames of socket mode, the setting's default
        BluetoothClientManager.getInstance().setSocketMode(true);
        // Reset right after the mode change, as closeAll also does, so the manager starts clean in
        // socket mode.
        BluetoothClientManager.getInstance().reset();
        openThePanel();

        click(R.id.syd_ble_connect);
        // The device list is its own Dialog, so it is fetched through ShadowDialog rather than
        // from the panel.
        Dialog list = ShadowDialog.getLatestDialog();
        ViewGroup rows = list.findViewById(R.id.syd_rlv_bluetooth);
        assertEquals("SYD-UAV", ((TextView) rows.getChildAt(0).findViewById(R.id.syd_tv_bluetooth_name)).getText());
        // Tapping the first row connects; the socket for that device is then polled until
        // connected, because the connect completes asynchronously.
        rows.getChildAt(0).performClick();
        BluetoothSocket socket = PairedVehicle.socket(device);
        waitFor(socket::isConnected);
        ShadowBluetoothSocket link = shadowOf(socket);
        // The shadow socket's streams are handed to the vehicle, so it reads what the app writes
        // and answers into what the app reads.
        vehicle.serveFrames(link.getOutputStreamSink(), link.getInputStreamFeeder());
        // The list closes once the link is up, so waiting for it also puts the card check after
        // the connection.
        waitFor(() -> !list.isShowing());
        assertEquals("linked icon_connection_success",
                card(R.id.syd_rl_ble_connect_background, R.id.siv_bluetooth_connection_status));
        waitFor(() -> "定位等级:低".equals(label(R.id.syd_iv_status_gps)));

        click(R.id.syd_cancel_connect);
        // the adapter, switched off, tells so
        assertEquals(BluetoothAdapter.STATE_OFF, adapter.getState());
        // The test sends the state change broadcast itself to reach the app's receiver; an adapter
        // going off shows as failed, unlike the idle left by a USB cancel.
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        waitFor(() -> !ConnectionState.bluetoothConnected);
        assertEquals("failed icon_connection_failed",
                card(R.id.syd_rl_ble_connect_background, R.id.siv_bluetooth_connection_status));
    }

    @Test
    public void wifiCardConnectsToTheAddressSavedInTheSettings() throws Exception {
        // Port 0 lets the system pick a free port; the one returned is saved as the Wi-Fi setting.
        int port = vehicle.listenTcp(0);
        startTheMap();
        // Saving valid values closes the settings dialog, so isShowing being false means the
        // address was accepted.
        assertFalse(AppScreens.wifiSettings(map, "127.0.0.1", String.valueOf(port)).isShowing());
        openThePanel();
        // The frame behind the panel is hidden while the panel is open.
        assertEquals(View.GONE, map.findViewById(R.id.syd_map_frame).getVisibility());

        click(R.id.syd_wifi_connect);
        waitFor(() -> "linked icon_connection_success".equals(
                card(R.id.syd_rl_wifi_connect_background, R.id.siv_wifi_connection_status)));
        // the vehicle's location frame, tunnelled in MAVLink
        waitFor(() -> "定位等级:低".equals(label(R.id.syd_iv_status_gps)));
        arm();
        waitFor(() -> "解锁".equals(label(R.id.syd_iv_status_safety)));
        assertTrue(vehicle.isArmed());

        click(R.id.syd_cancel_connect);
        waitFor(() -> "failed icon_connection_failed".equals(
                card(R.id.syd_rl_wifi_connect_background, R.id.siv_wifi_connection_status)));
        assertFalse(ConnectionState.wifiConnected);
    }

    @Test
    public void aWifiAddressWhereNothingListensIsReported() throws Exception {
        int port;
        // Binding port 0 and closing the socket at once gives a port where, almost surely, nothing
        // listens, so the connect is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        startTheMap();
        AppScreens.wifiSettings(map, "127.0.0.1", String.valueOf(port));
        openThePanel();
        click(R.id.syd_wifi_connect);
        // The failure shows only as a toast, and the flag stays false.
        waitFor(() -> "连接异常".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ConnectionState.wifiConnected);
    }

    @Test
    public void anEmptyPortIsNotSaved() throws Exception {
        startTheMap();
        assertFalse(AppScreens.wifiSettings(map, "127.0.0.1", "6000").isShowing());
        // the dialog again (its button takes one tap each 300 ms)
        Thread.sleep(310);
        map.findViewById(R.id.syd_wifi_config).performClick();
        // For an empty port the dialog stays open, a toast asks for valid input, and the stored
        // port keeps the 6000 from the first save; 6666 is only the default getInt returns when
        // the key is missing.
        Dialog dialog = AppScreens.saveWifi("127.0.0.1", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals("请输入正确的IP和端口", ShadowToast.getTextOfLatestToast());
        assertEquals(6000, AppPreferences.getInt(context, "sydPortKey", 6666));
        // nor one too long for a number (the save button takes one tap each 300 ms)
        Thread.sleep(310);
        // Eleven digits is past int's largest value of 2147483647, and this save is rejected the
        // same way, so the stored port stays 6000.
        AppScreens.saveWifi("127.0.0.1", "99999999999");
        assertTrue(dialog.isShowing());
        assertEquals(6000, AppPreferences.getInt(context, "sydPortKey", 6666));
    }

    @Test
    public void mqttCardConnectsToTheBrokerAndALongPressUnsubscribes() throws Exception {
        // A local broker, a cloud link for the vehicle as UAV001, and a cloud server holding
        // UAV001 and UAV002 are all started before the login.
        broker = MqttBroker.start();
        cloudLink = new CloudLink(vehicle, "tcp://cloud.fleet.example:1883", "UAV001");
        cloud = LoginEncoder.cloud("UAV001", "UAV002");
        cloud.start();
        // Unlike the other tests, this one goes through the login with a name and password.
        screen = AppScreens.mapAfterLogin("pilot", "pilot123");
        map = screen.get();
        openThePanel();
        BlockingQueue<String> texts = new LinkedBlockingQueue<>();
        // Keeps every non-empty text the connection bus delivers to the listener registered under
        // 30, in a blocking queue because texts may arrive off the test thread.
        ConnectionEventBus.getInstance().registerMessageListener(30, (text, packet, bean) -> {
            if (!TextUtils.isEmpty(text)) {
                texts.add(text);
            }
        });

        click(R.id.syd_mqtt_connect);
        waitFor(() -> "linked icon_connection_success".equals(
                card(R.id.syd_rl_mqtt_connect_background, R.id.siv_mqtt_connection_status)));
        // the device page's heartbeat asks the user's devices to report
        DeviceTab.pick(map, 0);
        // A report arriving proves the subscription works before the long press takes it down.
        waitFor(() -> !texts.isEmpty());

        // performLongClick returns true only when a listener consumed the press, so this also
        // checks the card has a long-press handler.
        assertTrue(panel.findViewById(R.id.syd_mqtt_connect).performLongClick());
        assertFalse(MqttManager.getInstance(context).isConnected());
        // what was on its way, then nothing more (the vehicle reports every second)
        waitFor(() -> false, 1000);
        texts.clear();
        waitFor(() -> false, 2000);
        assertNull(texts.poll());
    }
}
