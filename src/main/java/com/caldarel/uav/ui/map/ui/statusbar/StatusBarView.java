/*
 * Top status bar on the map screen that opens and closes panels and shows lock and GPS state. The
 * constructor inflates the layout, gives each title-bar item a throttled click listener, registers
 * with ConnectionEventBus for messages and connection changes, and builds a StatusBarController
 * around this view's main-looper handler. Clicks toggle panels through the MapCallback passed to
 * setService and keep static PanelSelection flags, so opening one panel first closes any other.
 * Incoming MAVLink packets go to the controller. Bluetooth bodies that carry a location message
 * are unpacked and handed to the handler, whose message codes drive the safety item's icon and
 * label and the GPS label.
 */
package com.caldarel.uav.ui.map.ui.statusbar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import util.Logger;
import io.dronefleet.mavlink.MavlinkMessage;

import com.caldarel.provider.javastruct.DeviceLoacationBean;
import com.caldarel.provider.javastruct.MessageBean;
import com.caldarel.provider.javastruct.SydBluetoothMessageBean;
import com.caldarel.uav.R;
import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.connection.ConnectionListener;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.connection.MessageListener;
import com.caldarel.uav.config.PanelSelection;
import com.caldarel.uav.firmware.controller.StatusBarController;
import com.caldarel.uav.callback.MapCallback;
import com.caldarel.uav.ui.map.ui.SydMapActivity;
import com.caldarel.ui.click.ClickCallback;
import com.caldarel.ui.click.ThrottledClickListener;
import com.caldarel.ui.widget.SydTitleBarItem;

import struct.JavaStruct;
import struct.StructException;

import util.codec.ByteUtils;

import app.protocol.codes.CommandCodes;

public class StatusBarView extends LinearLayout implements ClickCallback, MessageListener,
        ConnectionListener {
    /**
     * Kept for resource lookups and for the SydMapActivity cast used to reach the UI thread.
     */
    private final Context context;
    private SydTitleBarItem settingItem;
    private SydTitleBarItem drawItem;
    private SydTitleBarItem videoItem;
    private SydTitleBarItem logItem;
    private SydTitleBarItem taskItem;
    private SydTitleBarItem connectionItem;
    private SydTitleBarItem safetyItem;
    private SydTitleBarItem gpsItem;
    /**
     * Null until setService is called; onClick ignores every click while it is null.
     */
    private MapCallback service;
    private final View rootView;
    private StatusBarController safetyController;
    /**
     * Bound to the main looper, so sent messages are handled on the UI thread; the runOnUiThread
     * calls inside then run immediately instead of being queued.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            Runnable runnable;

            // The type of obj depends on the code: 0 and 2 carry an Integer, 1 an int status, 3 to
            // 5 a String and 6 a DeviceLoacationBean. An obj of a mismatched type throws
            // ClassCastException.
            switch (message.what) {
                case 0:
                    int mode = (Integer) message.obj;
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            String modeText = "模式:" + mode;
                        }
                    };
                    ((SydMapActivity) context).runOnUiThread(runnable);
                    break;
                case 2:
                    int voltage = (Integer) message.obj;
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            String vol = "电压:" + voltage + "V";
                        }
                    };
                    ((SydMapActivity) context).runOnUiThread(runnable);
                    break;
                case 1:
                    int status = (int) message.obj;
                    int icon;
                    String text;

                    // Status 0 picks the selector icon with the first label; any other value picks
                    // the normal icon with the second label.
                    if (status == 0) {
                        icon = R.drawable.icon_lock_up_selector;
                        text = "解锁";
                    } else {
                        icon = R.drawable.icon_lock_up_normal;
                        text = "加锁";
                    }

                    ((SydMapActivity) context).runOnUiThread(() -> {
                        safetyItem.setIcon(icon);
                        safetyItem.setLabel(text);
                    });
                    break;
                case 3:
                case 4:
                case 5:
                    String statusText = (String) message.obj;
                    break;
                case 6:
                    // Stays N/A when latitude is 0, which is taken to mean there is no position.
                    String rateText = "N/A";
                    DeviceLoacationBean bean = (DeviceLoacationBean)message.obj;
                    Logger.i("StatusBarLayer:",
                            "\n经度:"+bean.getLon()
                            + "\n纬度:"+bean.getLat()
                            + "\n定位等级:"+bean.getRateOfLocation()
                            + "\n定位精度:"+bean.getPrecisionOfLocation());

                    if (bean.getLat() != 0) {
                        // Rate bands are: below 2 low, 2 to 3 middle, 4 to 5 high, and 6 or more
                        // falls back to low. For example, rate 3 shows middle and rate 7 shows
                        // low. Each text is the shared prefix string followed by the level string.
                        int rate = bean.getRateOfLocation();
                        if (rate < 2) {
                            rateText = context.getResources().getString(R.string.syd_status_rate_statue)
                                    + context.getResources().getString(R.string.syd_status_rate_statue_low);
                        } else if (rate >= 2 && rate < 4) {
                            rateText = context.getResources().getString(R.string.syd_status_rate_statue)
                                    +  context.getResources().getString(R.string.syd_status_rate_statue_middle);
                        } else if (rate >= 4 && rate < 6) {
                            rateText = context.getResources().getString(R.string.syd_status_rate_statue)
                                    + context.getResources().getString(R.string.syd_status_rate_statue_high);
                        } else {
                            rateText = context.getResources().getString(R.string.syd_status_rate_statue)
                                    + context.getResources().getString(R.string.syd_status_rate_statue_low);
                        }
                    }

                    String finalRateText = rateText;
                    ((SydMapActivity) context).runOnUiThread(() -> gpsItem.setLabel(finalRateText));
                    break;
                default:
                    break;
            }
        }
    };

    public StatusBarView(Context context) {
        this(context, null);
    }

    public StatusBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors lead here, so the inflation, registration and controller setup run
     * once per instance, whichever constructor is used.
     */
    public StatusBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflated without a parent and then added as this view's child, so the lookups in
        // bindViews search only this layout.
        rootView = LinearLayout.inflate(context, R.layout.view_status_map, null);
        bindViews(rootView);
        Logger.i("StatusBarLayer:", "INIT(StatusBarLayer)");
        addView(rootView);

        // safetyController is only assigned after this call, which is why onReceiveMessage checks
        // it for null.
        ConnectionEventBus.getInstance().registerMessageListener(4, this);
        // The controller is given this handler and context, so any message it sends to the handler
        // reaches the switch above.
        safetyController = new StatusBarController(handler, this.context);

        ConnectionEventBus.getInstance().registerConnectionListener(4, this);
    }

    @Override
    public void onConnectionStatus(int status, boolean enable) {
        handler.post(() -> ConnectionState.getState());
    }

    @Override
    public void onReceiveMessage(String mqttMessage, MavlinkMessage packet,
                                  SydBluetoothMessageBean bean) {
        // A non-null packet takes priority and the other arguments are ignored. An MQTT string is
        // only logged. The bluetooth bean is inspected only when both are absent.
        if (packet != null) {
            if (safetyController != null) {
                safetyController.handleTelemetry(packet);
            }
        } else if (!TextUtils.isEmpty(mqttMessage)) {
            Logger.i("StatusBarLayer:",
                    "onReceiverMessage mqttMessage:", mqttMessage);
        } else {
            if (bean != null) {
                MessageBean messageBean = new MessageBean();
                try {
                    // The body is first unpacked as a generic MessageBean only to read its id; on
                    // a match, the same bytes are unpacked again as the location bean.
                    JavaStruct.unpack(messageBean, bean.getBody());
                    // command11 is converted to a short for the comparison; messages with any
                    // other id are dropped without logging.
                    if (messageBean.getMsgId() == ByteUtils.bytesToShort(CommandCodes.command11)) {
                        DeviceLoacationBean inputBean = new DeviceLoacationBean();
                        JavaStruct.unpack(inputBean, bean.getBody());
                        Message message = new Message();
                        message.obj = inputBean;
                        message.what = 6;
                        handler.sendMessage(message);
                    }
                } catch (StructException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    public MapCallback getService() {
        return service;
    }

    @Override
    public void onClick(final View view) {
        // Checked before the switch, so even the safety item does nothing until setService has
        // run.
        if (service == null) {
            Logger.w("StatusBarLayer:", "mService is null");
            return;
        }

        switch (view.getId()) {
            // Each panel case follows one pattern. A selected panel is deselected and its icon
            // reset; otherwise clearSelections closes any other open panel and this one is marked
            // selected. The matching toggle is called in both branches. Example: with the log
            // panel open, a setting click clears the journal flag and calls toggleLog, then sets
            // settingSelected and calls toggleSetting.
            case R.id.syd_iv_setting:
                if (PanelSelection.settingSelected) {
                    PanelSelection.settingSelected = false;
                    settingItem.setIcon(R.drawable.icon_set_up_normal);
                } else {
                    clearSelections();
                    PanelSelection.settingSelected = true;
                    settingItem.setIcon(R.drawable.icon_set_up_selector);
                }
                service.toggleSetting();
                Logger.i("StatusBarLayer:", "onStartSetting");
                break;
            case R.id.syd_iv_task:
                if (PanelSelection.statusSelected) {
                    PanelSelection.statusSelected = false;
                    taskItem.setIcon(R.drawable.icon_status_normal);
                } else {
                    clearSelections();
                    PanelSelection.statusSelected = true;
                    taskItem.setIcon(R.drawable.icon_status_selector);
                }
                service.toggleTask();
                Logger.i("StatusBarLayer:", "onFingerMarker");
                break;
            case R.id.syd_iv_video:
                if (PanelSelection.videoSelected) {
                    PanelSelection.videoSelected = false;
                    videoItem.setIcon(R.drawable.icon_video_normal);
                } else {
                    clearSelections();
                    PanelSelection.videoSelected = true;
                    videoItem.setIcon(R.drawable.icon_video_selector);
                }

                Logger.i("StatusBarLayer:", "onUavStatus");
                service.toggleVideo();
                break;
            case R.id.syd_iv_log:
                if (PanelSelection.journalSelected) {
                    PanelSelection.journalSelected = false;
                    logItem.setIcon(R.drawable.icon_journal_normal);
                } else {
                    clearSelections();
                    PanelSelection.journalSelected = true;
                    logItem.setIcon(R.drawable.icon_journal_selector);
                }
                service.toggleLog();
                Logger.i("StatusBarLayer:", "onFingerMarker");
                break;
            case R.id.syd_iv_draw:
                if (PanelSelection.planSelected) {
                    PanelSelection.planSelected = false;
                    drawItem.setIcon(R.drawable.icon_plan_normal);
                } else {
                    clearSelections();
                    PanelSelection.planSelected = true;
                    drawItem.setIcon(R.drawable.icon_plan_selector);
                }
                service.togglePlan();
                Logger.i("StatusBarLayer:", "onUavDraw");
                break;
            case R.id.syd_iv_connection:
                if (PanelSelection.connectionSelected) {
                    PanelSelection.connectionSelected = false;
                    connectionItem.setIcon(R.drawable.icon_connection_normal);
                } else {
                    clearSelections();
                    PanelSelection.connectionSelected = true;
                    connectionItem.setIcon(R.drawable.icon_connection_selector);
                }
                service.toggleConnection();
                Logger.i("StatusBarLayer:", "onFingerMarker");
                break;
            case R.id.syd_iv_status_safety:
                // The safety item opens the controller's unlock slider and leaves the panel flags
                // untouched.
                if (safetyController != null) {
                    safetyController.showUnlockSlider();
                }
                break;
            default:
                Logger.w("StatusBarLayer:", "nothing");
        }
    }

    /**
     * For each flag that is set, clears it, resets the icon and calls the matching toggle so that
     * panel closes. It relies on service being non-null, which onClick checks before calling it.
     */
    private void clearSelections() {
        if (PanelSelection.journalSelected) {
            PanelSelection.journalSelected = false;
            logItem.setIcon(R.drawable.icon_journal_normal);
            service.toggleLog();
        }

        if (PanelSelection.videoSelected) {
            PanelSelection.videoSelected = false;
            videoItem.setIcon(R.drawable.icon_video_normal);
            service.toggleVideo();
        }

        if (PanelSelection.settingSelected) {
            PanelSelection.settingSelected = false;
            settingItem.setIcon(R.drawable.icon_set_up_normal);
            service.toggleSetting();
        }

        if (PanelSelection.planSelected) {
            PanelSelection.planSelected = false;
            drawItem.setIcon(R.drawable.icon_plan_normal);
            service.togglePlan();
        }

        if (PanelSelection.statusSelected) {
            PanelSelection.statusSelected = false;
            taskItem.setIcon(R.drawable.icon_status_normal);
            service.toggleTask();
        }

        if (PanelSelection.connectionSelected) {
            PanelSelection.connectionSelected = false;
            connectionItem.setIcon(R.drawable.icon_connection_normal);
            service.toggleConnection();
        }
    }

    /**
     * Every item except gpsItem gets a click listener, so GPS taps never reach onClick. Each
     * listener is a separate ThrottledClickListener that forwards to this view's onClick.
     */
    private void bindViews(final View rootView) {
        settingItem = rootView.findViewById(R.id.syd_iv_setting);
        drawItem = rootView.findViewById(R.id.syd_iv_draw);
        videoItem = rootView.findViewById(R.id.syd_iv_video);
        logItem = rootView.findViewById(R.id.syd_iv_log);
        taskItem = rootView.findViewById(R.id.syd_iv_task);
        connectionItem = rootView.findViewById(R.id.syd_iv_connection);
        safetyItem = rootView.findViewById(R.id.syd_iv_status_safety);
        gpsItem = rootView.findViewById(R.id.syd_iv_status_gps);
        settingItem.setOnClickListener(new ThrottledClickListener(this));
        drawItem.setOnClickListener(new ThrottledClickListener(this));
        videoItem.setOnClickListener(new ThrottledClickListener(this));
        logItem.setOnClickListener(new ThrottledClickListener(this));
        taskItem.setOnClickListener(new ThrottledClickListener(this));
        connectionItem.setOnClickListener(new ThrottledClickListener(this));
        safetyItem.setOnClickListener(new ThrottledClickListener(this));
    }

    /**
     * Must be called before clicks have any effect; clearSelections and every panel case call
     * through this reference.
     */
    public void setService(MapCallback service) {
        this.service = service;
    }
}
