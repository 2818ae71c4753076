/*
 * Turns a pair of on-screen joysticks into periodic manual-control commands. Listeners on the two
 * views write throttle and steering into static fields, and a ControlSendTask run by PeriodicTask
 * reads them on each tick and sends them. updateVisibility decides from the connection flags
 * whether to show the panel. Showing it starts the task and hiding it cancels the task. Each send
 * goes out as JSON over MQTT when MQTT is connected and the current device reports arm 1;
 * otherwise it goes as a MAVLink ManualControl through MessageSender.
 */
package com.caldarel.uav.rocker;

import android.content.Context;
import android.view.View;

import util.Logger;

import io.dronefleet.mavlink.common.ManualControl;

import com.alibaba.fastjson.JSON;
import com.altenor.engine.view.SydRockerDirectionView;
import com.altenor.engine.view.SydRockerView;
import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.bus.MessageSender;
import com.caldarel.uav.concurrent.PeriodicTask;
import com.caldarel.uav.connection.ConnectionListener;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.rtk.CurrentDevice;

import java.util.HashMap;
import java.util.Map;

public class RockerController implements ConnectionListener {

  /**
   * Checked on every tick so that commands are sent only while the panel is shown; volatile so the
   * task sees writes made from other threads.
   */
  private volatile boolean active = false;
  /**
   * Static, so it is shared by every instance. The rocker listener keeps it within -1000..1000.
   */
  private static volatile int throttle;
  /**
   * The direction view's raw screenX, stored without scaling.
   */
  private static volatile int steering;
  private Context context;
  private SydRockerView rockerView;
  private SydRockerDirectionView directionView;
  private ControlSendTask sendTask;
  /**
   * Picks the sign of the throttle; the rocker listener reads it on each event.
   */
  private boolean forward = true;
  /**
   * Stops the MQTT branch of updateVisibility from calling startListening more than once;
   * onConnectionStatus does not check it.
   */
  private boolean started = false;

  public RockerController(Context context, SydRockerView rockerView,
      SydRockerDirectionView directionView) {
    this.context = context;
    this.rockerView = rockerView;
    this.directionView = directionView;
    ConnectionEventBus.getInstance().registerConnectionListener(8, this);
  }

  /**
   * y carries throttle and x carries steering, as ControlSendTask passes them. In ManualControl,
   * steering goes to y and throttle to z, with x and r fixed at 0. The builder runs on every call
   * but is sent only in the non-MQTT branch.
   */
  private void sendControl(int y, int x) {
    ManualControl.Builder builder = ManualControl.builder();
    builder.target(1);
    builder.buttons(0);
    builder.x(0);
    builder.y(x); // left or right
    builder.z(y); // forward or back
    builder.r(0);
    ManualControl controlCommand = builder.build();
    // MQTT is used only if a device is selected and its arm value is 1; otherwise the MAVLink path
    // is taken even while MQTT is connected.
    if (ConnectionState.mqttConnected && CurrentDevice.getInstance().getDevice() != null
        && CurrentDevice.getInstance().getDevice().getArm() == 1) {
      Map<String, Object> map = new HashMap<>();
      // The JSON payload keeps the caller's names, so "x" is steering and "y" is throttle.
      map.put("x", x);
      map.put("y", y);
      String s = JSON.toJSONString(map);
      Logger.i("SydRockerDirectionUtils", "send sThrottle:", throttle,
          "sSteering:", steering);
      // The topic is built from the current device's UAV serial number.
      app.mqtt.MqttManager.getInstance(context).publish(s,
          "EC" + CurrentDevice.getInstance().getDevice().getUavSn()
              + "/PUT/ctrl", 0, false);
    } else {
      MessageSender.send(controlCommand);
    }
  }

  /**
   * Reads the static fields when each tick runs, so it always sends the latest stick values
   * instead of values captured when the task was created.
   */
  public class ControlSendTask implements Runnable {
    @Override
    public void run() {
      if (active) {
        sendControl(throttle, steering);
      }
    }
  }

  /**
   * Shows or hides both views together and ties sending to visibility. active is set before the
   * task starts, and one sendTask is reused on every later show.
   */
  private void setPanelVisible(boolean visible) {
    if (rockerView != null) {
      if (visible) {
        rockerView.setVisibility(View.VISIBLE);
      } else {
        rockerView.setVisibility(View.GONE);
      }
    }
    if (directionView != null) {
      if (visible) {
        directionView.setVisibility(View.VISIBLE);
      } else {
        directionView.setVisibility(View.GONE);
      }
    }

    if (visible) {
      active = true;
      if (sendTask == null) {
        sendTask = new ControlSendTask();
      }
      PeriodicTask.getInstance().start(sendTask);
    } else {
      PeriodicTask.getInstance().cancel();
      active = false;
    }
  }

  public void startListening() {
    // Each call installs fresh listeners in place of the old ones; both views are given 100L as
    // their last argument.
    rockerView.setListener((screenX, screenY, data) -> {
      boolean forward = this.forward;

      // map the stick position to the throttle range, snapping small
      // values to zero and values near the ends to full scale
      int temp;
      // Integer division truncates toward zero. screenY -840 gives 0, screenY 830 gives 835 and is
      // kept, and screenY 832 gives 836, which snaps to 1000. When forward is false the result is
      // negated first, so 836 becomes -836 and snaps to -1000.
      if (forward)
        temp = (screenY + 840) / 2;
      else
        temp = (-1) * ((screenY + 840) / 2);
      if (temp > 835)
        temp = 1000;
      // These snaps run after the sign is applied, so both directions get the same dead zone:
      // screenY -834 gives 3, which becomes 0.
      if (temp > 0 && temp < 5)
        temp = 0;
      if (temp < 0 && temp > -5) {
        temp = 0;
      }
      if (temp < -835)
        temp = -1000;
      throttle = temp;
      Logger.i("SydRockerDirectionUtils", "x:" + screenX + ",y:" + temp);
    }, 100L);

    directionView.setListener((screenX, screenY, data) -> {
      // Steering takes the horizontal position with no dead zone or clamping.
      steering = screenX;
      Logger.i("SydRockerDirectionUtils", "x:" + screenX + ",y:" + screenY);
    }, 100L);
  }

  @Override
  public void onConnectionStatus(int type, boolean connectionStatus) {

    // A true status for type 0, 1 or 2 starts listening. Each such event reinstalls the listeners,
    // which replaces them and does not add duplicates.
    if (type == 1
        || type == 0
        || type == 2) {
      if (connectionStatus) {
        startListening();
      } else {
        Logger.w("SydRockerDirectionUtils", "onConnectionStatus connectionStatus:", connectionStatus);
      }
    }
  }

  public void updateVisibility(boolean visible) {
    if (visible) {
      // A direct Bluetooth, Wi-Fi or USB link is checked before MQTT. The MQTT path also needs a
      // selected device and starts listening only once.
      if (ConnectionState.bluetoothConnected
          || ConnectionState.wifiConnected
          || ConnectionState.usbConnected) {
        setPanelVisible(true);
        return;
      } else if (ConnectionState.mqttConnected
          && CurrentDevice.getInstance().getDevice() != null) {
        setPanelVisible(true);
        if (!this.started) {
          this.started = true;
          startListening();
        }
        return;
      }
    }
    // Reached when visible is false or no usable link exists; it hides the panel and cancels the
    // periodic send.
    setPanelVisible(false);
  }

  /**
   * Takes effect from the next rocker event; the current throttle value is not recomputed.
   */
  public void setForward(boolean forward) {
    this.forward = forward;
  }

  public boolean isForward() {
    return forward;
  }
}
