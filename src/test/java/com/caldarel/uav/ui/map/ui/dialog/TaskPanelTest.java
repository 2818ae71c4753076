/*
 * Drives the map's task panel, the status screen, the safety slider and the joystick through
 * Robolectric against a Vehicle object linked by Bluetooth, Wi-Fi or an MQTT cloud link, and
 * checks what the vehicle receives and what the screens show. Taps go through click, which spaces
 * them 310 ms apart and idles the main looper; touches go through touch, built from raw
 * MotionEvents. The map is never destroyed, so stop undoes the shared state instead: it closes
 * links, joins their threads, resets the Bluetooth reader and puts back the frame mode and the
 * static flags.
 */
package com.caldarel.uav.ui.map.ui.dialog;

import static com.caldarel.uav.tools.AppScreens.drag;
import static com.caldarel.uav.tools.AppScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import app.mqtt.MqttManager;

import com.caldarel.uav.R;
import com.caldarel.uav.bluetooth.BluetoothClientManager;
import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.concurrent.PeriodicTask;
import com.caldarel.uav.config.PanelSelection;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.rtk.CurrentDevice;
import com.caldarel.uav.tools.AppScreens;
import com.caldarel.uav.tools.DeviceTab;
import com.caldarel.uav.tools.LoginEncoder;
import com.caldarel.uav.tools.MqttBroker;
import com.caldarel.uav.ui.map.bean.BlueToothData;
import com.caldarel.uav.ui.map.ui.SydMapActivity;
import com.caldarel.uav.ui.status.SydStatusActivity;
import com.caldarel.uav.util.prefs.AppPreferences;
import com.caldarel.uav.wifi.WifiConnection;

import io.dronefleet.mavlink.common.ManualControl;
import io.moquette.broker.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import cloud.CloudServer;
import vehicle.CloudLink;
import vehicle.Vehicle;

@RunWith(RobolectricTestRunner.class)
public class TaskPanelTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final Vehicle vehicle = new Vehicle();
    private SydMapActivity map;
    private Server broker;
    /**
     * Set only by the MQTT test; stop checks it to know whether the broker and the cloud also need
     * stopping.
     */
    private CloudLink cloudLink;
    private CloudServer cloud;

    @Before
    public void start() {
        // Location and Bluetooth permissions are granted before any screen starts.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
    }

    /** From the launcher, the login skipped; the map is not destroyed after: AMap's native layer is not here. */
    private void skipToTheMap() {
        // Only the activity is kept; its controller is dropped, so nothing destroys the activity.
        map = AppScreens.mapFromLauncher(false).get();
    }

    @After
    public void stop() throws InterruptedException {
        // the connection panel's cancel: each link down; leaving socket mode ends the Bluetooth reader
        BluetoothClientManager.getInstance().disconnect();
        BluetoothClientManager.getInstance().setSocketMode(false);
        WifiConnection.getInstance().disconnect();
        MqttManager.getInstance(context).disconnect();
        CurrentDevice.getInstance().setDevice(null);
        // Only the MQTT test starts these three together, so one check covers all of them.
        if (cloudLink != null) {
            cloudLink.close();
            broker.stopServer();
            cloud.stop();
        }
        vehicle.close();
        // The threads are joined before reset, so no reader of the old link is still running when
        // the manager is cleared.
        joinThreadsIn(BluetoothClientManager.class.getName());
        joinThreadsIn(WifiConnection.class.getName());
        // an ended reader kept would not start again for the next link
        BluetoothClientManager.getInstance().reset();
        ConnectionState.bluetoothConnected = false;
        ConnectionState.wifiConnected = false;
        ConnectionState.mqttConnected = false;
        if (!BlueToothData.getInstance().isNewTreaty()) {
            // the old frames' parser leaves its state where the new frames' parser drops the next frame's head:
            // one byte puts it back at a head
            BlueToothData.getInstance().setNewTreaty(true);
            BlueToothData.getInstance().getInputStreamBuffer(new byte[1]);
            // the preferences stay with the first context the app gave them, and the map reads this one at its start
            AppPreferences.putBoolean(context, "isNewTreaty", true);
        }
        // the joystick's sending, if a test ended with it on
        PeriodicTask.getInstance().cancel();
        // The panel flags are static and would otherwise carry into the next test's map.
        ConnectionEventBus.getInstance().stop();
        PanelSelection.connectionSelected = false;
        PanelSelection.statusSelected = false;
        PanelSelection.settingSelected = false;
    }

    /** Waits for the app's threads that run in this class to end. */
    private static void joinThreadsIn(String className) throws InterruptedException {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // A thread counts if any frame of its stack is in a class whose name starts with this
            // one, so inner and anonymous classes count too. Each thread is waited on for at most
            // 2 s, and one still running after that is left.
            if (Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith(className))) {
                thread.getKey().join(2000);
            }
        }
    }

    private void click(int id) throws InterruptedException {
        // the bar's buttons take one click each 300 ms
        Thread.sleep(310);
        map.findViewById(id).performClick();
        // idle runs only the tasks already due, without moving the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String safetyLabel() {
        // The safety button's label is the title text view inside the button.
        return ((TextView) map.findViewById(R.id.syd_iv_status_safety).findViewById(R.id.stv_title_bar_text))
                .getText().toString();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and meta state is 0; the event is delivered to
        // the view at once.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Settings › common: the Bluetooth serial mode switched off and on (each resets the link; the switch's state is
     * not applied when the page is made); then the connection panel's Bluetooth card, and the vehicle, a paired
     * device, tapped in its list.
     */
    private void bluetoothToTheVehicle() throws Exception {
        click(R.id.syd_iv_setting);
        click(R.id.syd_sb_bluetooth);
        click(R.id.syd_sb_bluetooth);
        ShadowBluetoothSocket shadow = AppScreens.bluetoothToTheVehicle(map);
        // The vehicle reads the app's writes from the output sink and answers into the input
        // feeder, so the app receives its replies.
        vehicle.serveFrames(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
    }

    /** The task panel's update button tapped: one more dialog, shown, with both its buttons enabled. */
    private Dialog openUpdate() throws InterruptedException {
        // Counted before the click, so exactly one more shown dialog proves that the update button
        // opened one.
        int shown = ShadowDialog.getShownDialogs().size();
        click(R.id.syd_status_control_update);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.btn_app_upload).isEnabled());
        assertTrue(dialog.findViewById(R.id.btn_app_upload_cancel).isEnabled());
        return dialog;
    }

    /** The update dialog, open: continue, and the board's progress (its factory file, three chunks) to its report. */
    private static void updateToTheReport() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_app_upload).performClick();
        // Continue closes the dialog when the upload ends; a progress max and value of 3 show that
        // all three chunks were sent.
        waitFor(() -> !dialog.isShowing());
        ProgressBar progress = dialog.findViewById(R.id.npb_progress_upload);
        assertEquals(3, progress.getMax());
        assertEquals(3, progress.getProgress());
        assertEquals("升级成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTaskPanelsControlsWorkTheVehicleAndItsStatusShows() throws Exception {
        skipToTheMap();
        bluetoothToTheVehicle();
        click(R.id.syd_iv_task);
        // The sliders are dragged to 40% and 25% of their width; the speed label then reads 40.
        drag(map, R.id.syd_status_control_speed, 0.4f);
        drag(map, R.id.syd_status_control_flaw, 0.25f);
        assertEquals("40", text(map, R.id.syd_status_control_speed_value));
        // electric, lights, pump up, start
        click(R.id.syd_status_control_electric);
        click(R.id.syd_status_control_led);
        click(R.id.syd_status_control_pump_add);
        click(R.id.syd_status_control_start);
        // the motors at speed 40, the pump at flow 25
        waitFor(() -> text(map, R.id.syd_status_speed_one_value).equals("4000  RPM"));
        waitFor(() -> text(map, R.id.syd_status_flow_value).equals("1.5  L/min"));
        assertEquals("12.5  A", text(map, R.id.syd_status_current_one_value));
        assertEquals("正常(0)", text(map, R.id.syd_status_state_value));
        assertEquals("36  ℃", text(map, R.id.syd_status_temperature_two_value));
        assertEquals("12.6  V", text(map, R.id.syd_status_voltage_value));
        assertEquals("16  L", text(map, R.id.syd_status_liquid_value));
        assertEquals("设备状态 (7)", text(map, R.id.syd_status_title));
        // Both the label and the slider show 20, so the report sets the slider as well as the
        // text.
        assertEquals("20", text(map, R.id.syd_status_control_oik_flaw_value));
        assertEquals(20, ((SeekBar) map.findViewById(R.id.syd_status_control_oil_flaw)).getProgress());

        // the update button: opened and cancelled, opened and continued to the report, opened again
        openUpdate().findViewById(R.id.btn_app_upload_cancel).performClick();
        openUpdate();
        updateToTheReport();
        // A third opening after a finished update again shows both buttons enabled.
        openUpdate();

        // the common setting switched to the old frames: pump up again, answered in old frames
        click(R.id.syd_iv_setting);
        // The switch puts the app's parser into old frames at once; the vehicle is switched too,
        // so both sides use the same frames.
        click(R.id.syd_sb_bluetooth_select);
        assertFalse(BlueToothData.getInstance().isNewTreaty());
        vehicle.setNewFrames(false);
        click(R.id.syd_iv_task);
        click(R.id.syd_status_control_pump_add);
        // The pressure reading comes back in old frames, so it shows that the old parser works.
        waitFor(() -> text(map, R.id.syd_status_pressure_value).equals("3  Mpa"));
    }

    @Test
    public void moreOpensTheStatusScreenWhoseControlsAndChannelsWorkAndBackReturns() throws Exception {
        skipToTheMap();
        bluetoothToTheVehicle();
        click(R.id.syd_iv_task);
        click(R.id.syd_status_more);
        Intent next = shadowOf(map).getNextStartedActivity();
        // The more button records an intent for the status screen, and the test builds that screen
        // from it.
        assertEquals(SydStatusActivity.class.getName(), next.getComponent().getClassName());
        SydStatusActivity status = Robolectric.buildActivity(SydStatusActivity.class, next).setup().get();
        // it asks for the status: the remote's channels and what channels 5 to 10 work
        waitFor(() -> text(status, R.id.syd_status_control_channel10_value).equals("60"));
        assertEquals(60, ((SeekBar) status.findViewById(R.id.syd_status_control_channel10)).getProgress());
        assertEquals("48", text(status, R.id.syd_status_control_channel2_value));
        assertEquals("channel10(流量设置)", text(status, R.id.syd_status_control_channel10_get));

        status.findViewById(R.id.syd_status_control_electric).performClick();
        drag(status, R.id.syd_status_control_speed, 0.4f);
        waitFor(() -> text(status, R.id.syd_status_speed_one_value).equals("4000  RPM"));
        status.findViewById(R.id.syd_status_control_update).performClick();
        updateToTheReport();

        status.findViewById(R.id.syd_status_back).performClick();
        // Back finishes the status screen.
        assertTrue(status.isFinishing());
    }

    /** The status bar's safety button, and its slider dragged over this share of its width. */
    private void slide(float share) throws Exception {
        click(R.id.syd_iv_status_safety);
        View slider = ShadowDialog.getLatestDialog().findViewById(R.id.rl_slide);
        // Pressed near the left edge, moved right by share of the width and released there. 0.8
        // passes half the width; 0.3 does not.
        touch(slider, MotionEvent.ACTION_DOWN, 5, 10);
        touch(slider, MotionEvent.ACTION_MOVE, 5 + share * slider.getWidth(), 10);
        touch(slider, MotionEvent.ACTION_UP, 5 + share * slider.getWidth(), 10);
    }

    @Test
    public void theSafetySliderArmsAndDisarmsAndAShortSlideSendsNothing() throws Exception {
        skipToTheMap();
        AppScreens.wifiToTheVehicle(map, vehicle.listenTcp(0));
        // its first heartbeat (one a second) tells the status bar it is not armed
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("加锁", safetyLabel());
        slide(0.8f);
        waitFor(vehicle::isArmed);
        waitFor(() -> safetyLabel().equals("解锁"));
        // short of half its width: it springs back, and the vehicle stays armed past its next heartbeat
        slide(0.3f);
        // 1.5 s spans at least one more heartbeat, so a disarm, had one been sent, would show by
        // now.
        Thread.sleep(1500);
        assertTrue(vehicle.isArmed());
        slide(0.8f);
        waitFor(() -> !vehicle.isArmed());
        waitFor(() -> safetyLabel().equals("加锁"));
    }

    @Test
    public void overTheCloudLinkTheSliderArmsOnTheArmTopicTheSticksDriveOnTheCtrlTopicAndTheSliderDisarms() throws Exception {
        // Order matters: the broker first, then the vehicle's cloud link to it, then the cloud
        // server that the login checks.
        broker = MqttBroker.start();
        cloudLink = new CloudLink(vehicle, "tcp://cloud.fleet.example:1883", "UAV001");
        cloud = LoginEncoder.cloud("UAV001", "UAV002");
        cloud.start();
        // from the launcher, the user logged in; the MQTT card; the vehicle picked in Settings › 设备
        map = AppScreens.mapAfterLogin("pilot", "pilot123").get();
        click(R.id.syd_iv_connection);
        click(R.id.syd_mqtt_connect);
        // MQTT connects asynchronously, and the device pick below needs the link to be up.
        waitFor(() -> ConnectionState.mqttConnected);
        click(R.id.syd_iv_connection);
        // Picks the first vehicle in the device tab's list.
        DeviceTab.pick(map, 0);
        // asked by the device page's heartbeat, the vehicle reports: its voltage on the task panel
        click(R.id.syd_iv_task);
        waitFor(() -> text(map, R.id.syd_status_voltage_value).equals("12.6  V"));
        slide(0.8f);
        waitFor(vehicle::isArmed);

        joystickPushed();

        slide(0.8f);
        waitFor(() -> !vehicle.isArmed());
    }

    /**
     * Settings › common: the joystick switched on, its sticks drawn as the screen draws them (their centres are taken
     * there); the throttle stick pushed 40 px up and let go, the steering held 40 px right: (200 + 840) / 2 forward.
     * The throttle and the steering stick.
     */
    private View[] joystickPushed() throws Exception {
        click(R.id.syd_iv_setting);
        click(R.id.syd_fragment_common_sb_joystick);
        View throttle = map.findViewById(R.id.joy);
        View steering = map.findViewById(R.id.joy_direction);
        for (View stick : new View[]{throttle, steering}) {
            // Each stick is drawn into an off-screen bitmap of its own size, so its drawing code
            // runs as it would on screen.
            stick.draw(new Canvas(Bitmap.createBitmap(stick.getWidth(), stick.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        // The throttle is touched and let go, while the steering stays held, so the expected pair
        // is 200 and 520.
        touch(throttle, MotionEvent.ACTION_DOWN, 80, 40);
        touch(throttle, MotionEvent.ACTION_UP, 80, 40);
        touch(steering, MotionEvent.ACTION_DOWN, 120, 80);
        awaitStick(200, 520);
        return new View[]{throttle, steering};
    }

    /** Waits for the vehicle to drive by these sticks: steering on y, throttle on z. */
    private void awaitStick(int steering, int throttle) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about 5 s, idling the looper each round. The final assert
        // reports the mismatch if the values never arrive.
        for (int i = 0; i < 100 && !(steering + "/" + throttle).equals(stick()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(steering + "/" + throttle, stick());
    }

    private String stick() {
        ManualControl stick = vehicle.inputs().stick();
        // null until the vehicle has received a ManualControl, and null never equals the expected
        // pair.
        return stick == null ? null : stick.y() + "/" + stick.z();
    }

    @Test
    public void theJoystickSwitchShowsTheSticksThatDriveTheVehicleAndForwardTurnsThemBack() throws Exception {
        skipToTheMap();
        AppScreens.wifiToTheVehicle(map, vehicle.listenTcp(0));
        View[] sticks = joystickPushed();
        View throttle = sticks[0];
        View steering = sticks[1];
        View forward = map.findViewById(R.id.btn_map_forward);
        assertEquals(View.VISIBLE, throttle.getVisibility());
        assertEquals(View.VISIBLE, steering.getVisibility());
        assertEquals(View.VISIBLE, forward.getVisibility());
        // letting go recentres the steering only; so does a hold that the screen takes back (cancelled)
        touch(steering, MotionEvent.ACTION_UP, 120, 80);
        // Steering returns to 0 while the throttle stays at 520, so the throttle keeps its value
        // after it is released.
        awaitStick(0, 520);
        touch(steering, MotionEvent.ACTION_DOWN, 120, 80);
        awaitStick(200, 520);
        touch(steering, MotionEvent.ACTION_CANCEL, 120, 80);
        awaitStick(0, 520);

        // forward turned to back: the throttle stick touched again drives backwards
        forward.performClick();
        assertEquals("后退", ((TextView) forward).getText().toString());
        touch(throttle, MotionEvent.ACTION_DOWN, 80, 40);
        touch(throttle, MotionEvent.ACTION_UP, 80, 40);
        // Reverse sends the same throttle negated: -520.
        awaitStick(0, -520);

        // the joystick switched off: the sticks go and nothing more is sent
        click(R.id.syd_fragment_common_sb_joystick);
        assertEquals(View.GONE, throttle.getVisibility());
        // 300 ms lets any send in progress finish; the count must then stay the same over a
        // further 500 ms.
        Thread.sleep(300);
        int last = vehicle.inputs().stickMessages();
        Thread.sleep(500);
        assertEquals(last, vehicle.inputs().stickMessages());
    }
}
