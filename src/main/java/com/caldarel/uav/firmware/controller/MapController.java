/*
 * Runs the map screen's side panel and the vehicle link. The constructor starts the shared
 * ConnectionEventBus with a new UavCallbackImpl, and release cleans up the panels and stops the
 * bus, so the two bracket the controller's life. showPanel swaps log, video, draw, task and
 * connection views inside one SydFrameLayout, caching most of them in fields. sendData splits
 * outgoing bytes into GpsRtcmData messages of at most 180 bytes. The activity must be a
 * SydMapActivity: showPanel casts it unconditionally, and the notifications check for it.
 */
package com.caldarel.uav.firmware.controller;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;

import io.dronefleet.mavlink.common.GpsRtcmData;

import util.codec.ByteUtils;

import com.caldarel.uav.config.MapPanelConfig;
import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.bus.MessageSender;
import com.caldarel.uav.callback.DeviceUpdateCallback;
import com.caldarel.uav.connection.UavCallback;
import com.caldarel.uav.state.UavCallbackImpl;
import com.caldarel.uav.support.AppUtils;
import com.caldarel.uav.ui.map.ui.SydMapActivity;
import com.caldarel.uav.ui.map.ui.dialog.ConnectionDialog;
import com.caldarel.uav.ui.map.ui.dialog.LogDialog;
import com.caldarel.uav.ui.map.ui.dialog.SydDrawDialog;
import com.caldarel.uav.ui.map.ui.dialog.SydTaskDialog;
import com.caldarel.uav.ui.map.ui.dialog.VideoDialog;
import com.caldarel.ui.MvpLinearLayout;
import com.caldarel.ui.SydFrameLayout;

public class MapController {

    private final Activity activity;
    private final DeviceUpdateCallback view;

    /**
     * Panels are created lazily by showPanel and reused afterwards; each stays null until first
     * shown, and release skips null ones.
     */
    private LogDialog logPanel;
    private VideoDialog videoPanel;
    private SydDrawDialog drawPanel;
    private SydTaskDialog taskPanel;
    private ConnectionDialog connectionPanel;

    private UavCallback uavCallback;
    private ConnectionEventBus eventBus;

    public MapController(Activity activity, DeviceUpdateCallback deviceUpdateCallback) {
        this.activity = activity;
        this.view = deviceUpdateCallback;
        eventBus = ConnectionEventBus.getInstance();
        uavCallback = new UavCallbackImpl();
        // The bus is started with the activity before the callback is attached; release calls stop
        // on the same singleton.
        eventBus.start(activity);
        eventBus.setUavCallback(uavCallback);
    }

    private void fadeOut(SydFrameLayout sydFrameLayout) {
        AlphaAnimation alphaAnimationOut = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimationOut.setDuration(200);
        alphaAnimationOut.setFillBefore(true);
        sydFrameLayout.startAnimation(alphaAnimationOut);
    }

    /**
     * Once the video panel exists it stays a child and is only hidden, while the other panels are
     * removed; before that, every child is removed. Reopening video therefore never adds a second
     * copy.
     */
    private SydFrameLayout clearLayout(SydFrameLayout flPanel) {
        if (videoPanel != null) {
            flPanel.removeView(logPanel);
            flPanel.removeView(drawPanel);
            flPanel.removeView(taskPanel);
            flPanel.removeView(connectionPanel);
            videoPanel.setVisibility(View.GONE);
        } else {
            flPanel.removeAllViews();
        }
        return flPanel;
    }

    /**
     * The result is delivered only if a view was given and the activity is a SydMapActivity. It is
     * posted to the UI thread, so this may be called from any thread.
     */
    private void notifyView(boolean isSuccess, String msg) {
        if (view == null) {
            util.Logger.i("SydMapController", "mView is null");
            return;
        }
        if (activity instanceof SydMapActivity) {
            activity.runOnUiThread(() -> view.onResult(isSuccess, msg));
        }
    }

    private void fadeIn(SydFrameLayout sydFrameLayout) {
        AlphaAnimation alphaAnimationIn = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimationIn.setDuration(200);
        alphaAnimationIn.setFillBefore(true);
        sydFrameLayout.startAnimation(alphaAnimationIn);
    }

    public void release() {
        if (drawPanel != null) {
            drawPanel.reset();
        }
        if (logPanel != null) {
            logPanel.clear();
        }
        if (connectionPanel != null) {
            connectionPanel.onHide();
        }
        if (taskPanel != null) {
            taskPanel.reset();
        }
        if (videoPanel != null) {
            videoPanel.release();
        }
        if (uavCallback != null) {
            uavCallback = null;
        }
        if (eventBus != null) {
            eventBus.stop();
        }
    }

    public void showPanel(boolean isShow, int panelType, SydFrameLayout flPanel) {
        MvpLinearLayout mvpLinearLayout;
        ((SydMapActivity) activity).getSettingFragment().refreshDevicePage();
        if (isShow) {
            clearLayout(flPanel);
            if (panelType == MapPanelConfig.PANEL_LOG) {
                if (logPanel == null) {
                    logPanel = new LogDialog(activity);
                }
                mvpLinearLayout = logPanel;
                flPanel.addView(mvpLinearLayout);
            } else if (panelType == MapPanelConfig.PANEL_VIDEO) {
                if (videoPanel != null) {
                    videoPanel.setVisibility(View.VISIBLE);
                } else {
                    videoPanel = new VideoDialog(activity);
                    flPanel.addView(videoPanel);
                }
            } else if (panelType == MapPanelConfig.PANEL_DRAW) {
                if (drawPanel == null) {
                    drawPanel = new SydDrawDialog(activity);
                }
                mvpLinearLayout = drawPanel;
                flPanel.addView(mvpLinearLayout);
            } else if (panelType == MapPanelConfig.PANEL_TASK) {
                // Unlike the other panels, a new task panel is built on every show, so no state
                // carries over between openings.
                taskPanel = new SydTaskDialog(activity);
                mvpLinearLayout = taskPanel;
                flPanel.addView(mvpLinearLayout);
            } else if (panelType == MapPanelConfig.PANEL_CONNECTION) {
                if (connectionPanel == null) {
                    connectionPanel = new ConnectionDialog(activity);
                }
                mvpLinearLayout = connectionPanel;
                flPanel.addView(mvpLinearLayout);
            }
            // The fade plays only on a real change from GONE, so switching panels while the area
            // is already visible swaps content without animating.
            if (flPanel.getVisibility() == View.GONE) {
                flPanel.setVisibility(View.VISIBLE);
                fadeIn(flPanel);
            }
        } else {
            // Hiding leaves the panels attached inside flPanel; the next show's clearLayout
            // removes or hides them.
            if (flPanel.getVisibility() == View.VISIBLE) {
                flPanel.setVisibility(View.GONE);
                fadeOut(flPanel);
            }
        }
    }

    public void showSpacingTip(boolean isShowTip){
        if (activity instanceof SydMapActivity){
            if (!isShowTip){
                activity.runOnUiThread(() -> {
                    AppUtils.showToast("打点间距太小");
                });
            }
        }
    }

    public void sendData(final byte[] cmdByte) {
        // Up to 180 bytes go in one message with flags 1 and len equal to the array length. An
        // empty array is also sent, as one zero-length message.
        if (cmdByte.length <= 180) {
            util.Logger.i("SydMapController", cmdByte.length);
            GpsRtcmData.Builder packet = GpsRtcmData.builder();
            packet.flags(1);
            packet.len(cmdByte.length);
            packet.data(cmdByte);
            MessageSender.send(packet.build());
        } else if (cmdByte.length % 180 == 0) {
            // For exact multiples, 360 bytes gives num 2: two full slices with flags 1 and 2. Each
            // pass copies the first 180 bytes and keeps the rest in surplus.
            int num = cmdByte.length / 180;
            byte[] surplus = cmdByte;
            for (int i = 1; i <= num; i++) {
                byte[] sliceBytes = new byte[180];
                GpsRtcmData.Builder packet = null;
                if (surplus.length >= 180) {
                    System.arraycopy(surplus, 0, sliceBytes, 0, 180);
                    surplus = ByteUtils.copyRange(surplus, 180, surplus.length - 180);
                    util.Logger.d("SydMapController", surplus.length);
                    packet = GpsRtcmData.builder();
                    packet.flags(i);
                    packet.len(sliceBytes.length);
                    packet.data(sliceBytes);
                } else {
                    util.Logger.d("SydMapController", surplus.length);
                    packet = GpsRtcmData.builder();
                    packet.flags(i);
                    packet.len(surplus.length);
                    packet.data(surplus);
                }
                MessageSender.send(packet.build());
            }
        } else {
            // Otherwise one extra message carries the remainder. For 400 bytes, num is 3 and the
            // slices are 180, 180 and 40 bytes with flags 1, 2 and 3; the last one sends the short
            // surplus array itself.
            int num = (cmdByte.length / 180) + 1;
            byte[] surplus = cmdByte;
            for (int i = 1; i <= num; i++) {
                GpsRtcmData.Builder packet = null;
                if (surplus.length >= 180) {
                    byte[] sliceBytes = new byte[180];
                    System.arraycopy(surplus, 0, sliceBytes, 0, 180);
                    surplus = ByteUtils.copyRange(surplus, 180, surplus.length - 180);
                    packet = GpsRtcmData.builder();
                    packet.flags(i);
                    packet.len(sliceBytes.length);
                    packet.data(sliceBytes);
                    MessageSender.send(packet.build());
                    util.Logger.d("SydMapController", surplus.length);
                } else {
                    util.Logger.d("SydMapController", surplus.length);
                    packet = GpsRtcmData.builder();
                    packet.flags(i);
                    packet.len(surplus.length);
                    packet.data(surplus);
                    MessageSender.send(packet.build());
                }
            }
        }
    }

    public void setSettingMode(boolean isSetting) {
        String label;
        if (isSetting) {
            // The mode lives in a static field of MapPanelConfig for other code to read. The view
            // receives isSetting as its success flag, together with the label.
            MapPanelConfig.settingMode = true;
            label = "设置";
        } else {
            MapPanelConfig.settingMode = false;
            label = "退出";
        }
        notifyView(isSetting, label);
    }

}
