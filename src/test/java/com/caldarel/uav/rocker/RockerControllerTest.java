package com.caldarel.uav.rocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.mqtt.MqttManager;

import com.altenor.engine.view.SydRockerDirectionView;
import com.altenor.engine.view.SydRockerView;
import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.rtk.CurrentDevice;
import com.caldarel.uav.state.UavCallbackImpl;
import com.caldarel.uav.tools.MqttBroker;
import com.caldarel.uav.ui.map.bean.SydDevices;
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

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import vehicle.CloudLink;
import vehicle.Vehicle;

@RunWith(RobolectricTestRunner.class)
public class RockerControllerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectionEventBus bus = ConnectionEventBus.getInstance();
    private final BlockingQueue<String> statuses = new LinkedBlockingQueue<>();
    private final Vehicle vehicle = new Vehicle();
    private final SydRockerView throttleStick = new SydRockerView(context, Robolectric.buildAttributeSet().build());
    private final SydRockerDirectionView steeringStick =
            new SydRockerDirectionView(context, Robolectric.buildAttributeSet().build());
    private RockerController controller;
    private Server broker;
    private CloudLink cloudLink;

    @Before
    public void startBus() {
        // as MapController starts it, and the map screen makes the joystick's controller
        bus.start(context);
        bus.setUavCallback(new UavCallbackImpl());
        controller = new RockerController(context, throttleStick, steeringStick);
        bus.registerConnectionListener(20, (type, connected) -> statuses.add(type + " " + connected));
        for (View stick : new View[]{throttleStick, steeringStick}) {
            stick.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            stick.layout(0, 0, 200, 200);
            stick.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        }
    }

    @After
    public void stop() {
        controller.updateVisibility(false);
        touch(steeringStick, MotionEvent.ACTION_UP, 100, 100);
        WifiConnection.getInstance().disconnect();
        MqttManager.getInstance(context).disconnect();
        CurrentDevice.getInstance().setDevice(null);
        bus.stop();
        if (cloudLink != null) {
            cloudLink.close();
            broker.stopServer();
        }
        vehicle.close();
    }

    private static void touch(View stick, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        stick.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Waits for the vehicle to fly by these sticks: steering on y, throttle on z. */
    private ManualControl awaitStick(int steering, int throttle) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        ManualControl stick;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            stick = vehicle.inputs().stick();
        } while ((stick == null || stick.y() != steering || stick.z() != throttle) && System.currentTimeMillis() < end);
        assertEquals(steering + "/" + throttle, stick == null ? null : stick.y() + "/" + stick.z());
        return stick;
    }

    /** Holds the throttle stick 50 px up and the steering stick 50 px right; the sticks go 100 ms apart. */
    private void moveSticksThenHide() throws InterruptedException {
        touch(throttleStick, MotionEvent.ACTION_DOWN, 100, 50);
        touch(throttleStick, MotionEvent.ACTION_UP, 100, 50);
        touch(steeringStick, MotionEvent.ACTION_DOWN, 150, 100);
        // power 250 of the throttle stick is (250 + 840) / 2 forward; the steering is its angle
        awaitStick(250, 545);
        // sent every 100 ms
        int before = vehicle.inputs().stickMessages();
        Thread.sleep(1000);
        int sent = vehicle.inputs().stickMessages() - before;
        assertTrue(sent + " in a second", sent >= 5 && sent <= 15);

        // letting go recentres the steering only
        touch(steeringStick, MotionEvent.ACTION_UP, 150, 100);
        awaitStick(0, 545);

        // the joystick switch turned off
        controller.updateVisibility(false);
        Thread.sleep(300);
        int last = vehicle.inputs().stickMessages();
        Thread.sleep(500);
        assertEquals(last, vehicle.inputs().stickMessages());
    }

    @Test
    public void sticksFlyTheVehicleOverWifiUntilTheJoystickIsOff() throws Exception {
        int port = vehicle.listenTcp(0);
        new Thread(() -> {
            try {
                WifiConnection.getInstance().connect("127.0.0.1", port);
            } catch (java.io.IOException e) {
                statuses.add(e.toString());
            }
        }).start();
        assertEquals("2 true", statuses.poll(5, TimeUnit.SECONDS));
        // the joystick switch of the common settings turned on
        controller.updateVisibility(true);
        moveSticksThenHide();
    }

    @Test
    public void overTheCloudLinkSticksGoOnTheCtrlTopic() throws Exception {
        broker = MqttBroker.start();
        cloudLink = new CloudLink(vehicle, "tcp://cloud.fleet.example:1883", "UAV001");
        MqttManager.getInstance(context).setListener(new UavCallbackImpl());
        MqttManager.getInstance(context).connect();
        long end = System.currentTimeMillis() + 5000;
        while (!ConnectionState.mqttConnected && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // the armed vehicle picked in the device settings
        SydDevices.DeviceBean device = new SydDevices.DeviceBean();
        device.setUavSn("UAV001");
        device.setArm(1);
        CurrentDevice.getInstance().setDevice(device);
        controller.updateVisibility(true);
        moveSticksThenHide();
    }
}
