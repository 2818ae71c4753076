package com.caldarel.uav.rocker;

import static org.junit.Assert.assertEquals;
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

import io.dronefleet.mavlink.common.ManualControl;
import io.moquette.broker.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vehicle.CloudLink;
import vehicle.Vehicle;

@RunWith(RobolectricTestRunner.class)
public class RockerControllerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectionEventBus bus = ConnectionEventBus.getInstance();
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
    private void awaitStick(int steering, int throttle) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        ManualControl stick;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            stick = vehicle.inputs().stick();
        } while ((stick == null || stick.y() != steering || stick.z() != throttle) && System.currentTimeMillis() < end);
        assertEquals(steering + "/" + throttle, stick == null ? null : stick.y() + "/" + stick.z());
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
        // the throttle stick pushed 50 px up, the steering held 50 px right: power 250 is (250 + 840) / 2 forward
        touch(throttleStick, MotionEvent.ACTION_DOWN, 100, 50);
        touch(throttleStick, MotionEvent.ACTION_UP, 100, 50);
        touch(steeringStick, MotionEvent.ACTION_DOWN, 150, 100);
        awaitStick(250, 545);
    }
}
