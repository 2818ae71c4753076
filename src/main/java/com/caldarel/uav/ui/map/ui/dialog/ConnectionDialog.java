/*
 * Presents four connection cards (USB, Bluetooth, Wi-Fi, MQTT) and a cancel card, starts or closes
 * each link on tap, and recolors each card as link status arrives. Taps go to the singleton link
 * managers, and results come back through ConnectionEventBus. This view registers there as a
 * connection listener in initView, and as a message listener after a USB tap. onConnectionStatus
 * maps the reported index to a card and shows success only when the matching ConnectionState flag
 * agrees with the reported status. Every UI update is posted through the hosting SydMapActivity,
 * so the context must be that activity or the casts throw ClassCastException.
 */
package com.caldarel.uav.ui.map.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.caldarel.provider.javastruct.SydBluetoothMessageBean;
import com.caldarel.uav.R;
import com.caldarel.uav.SydApplication;
import com.caldarel.uav.bluetooth.BluetoothClientManager;
import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.connection.ConnectionListener;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.connection.MessageListener;
import app.mqtt.MqttManager;
import com.caldarel.uav.wifi.WifiConnection;
import com.caldarel.uav.util.prefs.AppPreferences;
import com.caldarel.uav.service.SydMessageService;
import com.caldarel.uav.state.UavCallbackImpl;
import com.caldarel.uav.support.AppUtils;
import com.caldarel.uav.ui.map.ui.SydMapActivity;
import com.caldarel.uav.usb.UsbConnectionManager;
import com.caldarel.ui.MvpLinearLayout;
import com.caldarel.ui.SydImageView;
import com.caldarel.ui.click.ThrottledClickListener;

import util.Logger;

import io.dronefleet.mavlink.MavlinkMessage;

import java.io.IOException;

/**
 * 连接对话框
 */
public class ConnectionDialog extends MvpLinearLayout implements MessageListener, ConnectionListener {

    /**
     * Each link has a card that takes taps, an icon for the last result and a background whose
     * color shows the state; the same trio repeats below for Bluetooth, Wi-Fi and MQTT.
     */
    private CardView usbCard;
    private SydImageView usbIcon;
    private RelativeLayout usbBackground;

    private CardView bleCard;
    private SydImageView bleIcon;
    private RelativeLayout bleBackground;

    private CardView wifiCard;
    private SydImageView wifiIcon;
    private RelativeLayout wifiBackground;

    private CardView mqttCard;
    private SydImageView mqttIcon;
    private RelativeLayout mqttBackground;

    /**
     * Tapping this card closes whichever links are currently up.
     */
    private CardView cancelCard;

    public ConnectionDialog(Context context) {
        super(context);
    }

    /**
     * Finds every card view under rootView before wiring handlers, because the handlers and
     * onConnectionStatus read these fields.
     */
    @Override
    protected void initView(Context viewContext) {
        mqttCard = rootView.findViewById(R.id.syd_mqtt_connect);
        mqttIcon = rootView.findViewById(R.id.siv_mqtt_connection_status);
        mqttBackground = rootView.findViewById(R.id.syd_rl_mqtt_connect_background);
        usbCard = rootView.findViewById(R.id.syd_usb_connect);
        usbIcon = rootView.findViewById(R.id.siv_usb_connection_status);
        usbBackground = rootView.findViewById(R.id.syd_rl_usb_connect_background);
        bleCard = rootView.findViewById(R.id.syd_ble_connect);
        bleIcon = rootView.findViewById(R.id.siv_bluetooth_connection_status);
        bleBackground = rootView.findViewById(R.id.syd_rl_ble_connect_background);
        wifiCard = rootView.findViewById(R.id.syd_wifi_connect);
        wifiIcon = rootView.findViewById(R.id.siv_wifi_connection_status);
        wifiBackground = rootView.findViewById(R.id.syd_rl_wifi_connect_background);
        cancelCard = rootView.findViewById(R.id.syd_cancel_connect);

        // Only links whose ConnectionState flag is set are closed, so a tap with nothing connected
        // just resets colors. USB gets no disconnect call here; instead the manager's connect flag
        // is cleared.
        cancelCard.setOnClickListener(new ThrottledClickListener(view -> {
            if (ConnectionState.bluetoothConnected) {
                BluetoothClientManager.getInstance().disconnect();
            }

            if (ConnectionState.mqttConnected) {
                MqttManager.getInstance(context).disconnect();
            }

            if (ConnectionState.usbConnected) {
                UsbConnectionManager.getInstance().setIsConnect(false);
            }

            if (ConnectionState.wifiConnected) {
                WifiConnection.getInstance().disconnect();
            }

            Logger.d("SydConnectionDialog", "removeAllUsbConnection()");

            // Resets the USB, Bluetooth and MQTT backgrounds to the not-connected color; the icons
            // keep whatever result they last showed.
            usbBackground.setBackgroundColor(context.getResources().getColor(R.color.syd_not_connection_background_color));
            bleBackground.setBackgroundColor(context.getResources().getColor(R.color.syd_not_connection_background_color));
            mqttBackground.setBackgroundColor(context.getResources().getColor(R.color.syd_not_connection_background_color));

        }));

        // Starts SydMessageService, registers this view under key 1 for incoming messages, then
        // calls connect and marks the USB manager as connected, in that order.
        usbCard.setOnClickListener(new ThrottledClickListener(view -> {
            context.startService(new Intent(context, SydMessageService.class));
            ConnectionEventBus.getInstance().registerMessageListener(1, ConnectionDialog.this);
            UsbConnectionManager.getInstance().connect();
            UsbConnectionManager.getInstance().setIsConnect(true);
        }));

        // Does not connect directly. It hands the manager the application context and opens a
        // device picker on the activity; onConnectionStatus with index 1 later dismisses that
        // picker.
        bleCard.setOnClickListener(new ThrottledClickListener(view -> {
            BluetoothClientManager bluetoothManager = BluetoothClientManager.getInstance();
            bluetoothManager.withContext(SydApplication.getAppContext());
            bluetoothManager.showDeviceDialog((SydMapActivity) context);
            Logger.d("SydConnectionDialog", "mBleConnect start connection");
        }));

        mqttCard.setOnClickListener(new ThrottledClickListener(view -> {
            // mqtt 的连接状态和收到的文本经链路回调交给数据总线
            MqttManager.getInstance(context).setListener(new UavCallbackImpl());
            MqttManager.getInstance(context).connect();
            Logger.d("SydConnectionDialog", "mqtt on click connection");
        }));
        // The long press is not throttled. Returning true consumes the event, so the normal click
        // handler does not also fire after it.
        mqttCard.setOnLongClickListener(v -> {
            MqttManager.getInstance(context).disconnect();
            Logger.d("SydConnectionDialog", "onLongClick() disSubscribeToTopic");
            return true;
        });
        wifiCard.setOnClickListener(new ThrottledClickListener(view -> {
            // The socket connect runs on a new thread because it may block and can throw
            // IOException; that failure is reported as a toast posted back to the UI thread.
            new Thread(() -> {
                try {
                    // Host and port come from stored preferences, falling back to the built-in
                    // defaults when nothing is stored.
                    String ip = AppPreferences.getString(SydApplication.getAppContext(), "sydIpKey", "192.168.1.222");
                    int port = AppPreferences.getInt(SydApplication.getAppContext(), "sydPortKey", 6666);
                    // The callback is set before connect so that failure messages from this
                    // attempt reach connectCallback.
                    WifiConnection.getInstance().setConnectionListener(connectCallback);
                    WifiConnection.getInstance().connect(ip, port);
                } catch (IOException e) {
                    ((SydMapActivity) context).runOnUiThread(() -> AppUtils.showToast("连接异常"));
                }
            }).start();

        }));

        // Status registration happens at view initialization, independent of any card tap.
        ConnectionEventBus.getInstance().registerConnectionListener(1, this);
    }

    /**
     * Acts only on failure, posting the given message as a toast on the UI thread; a successful
     * status does nothing here.
     */
    private WifiConnection.ConnectionListener connectCallback = (connectionStatus, message) -> {
        if (!connectionStatus) {
            ((SydMapActivity) context).runOnUiThread(() -> AppUtils.showToast(message));
        }
    };

    @Override
    protected int getViewLayoutId() {
        return R.layout.view_connection_dialog;
    }

    /**
     * While MQTT is connected, every incoming message is logged as MQTT and otherwise ignored.
     * Otherwise a non-null MAVLink packet is logged in full, and a struct-only message produces
     * nothing.
     */
    @Override
    public void onReceiveMessage(String mqttMessage, MavlinkMessage packet, SydBluetoothMessageBean javaStructMessageBean) {
        if (ConnectionState.mqttConnected) {
            Logger.i("SydConnectionDialog", "onReceiverMessage() mqtt");
            return;
        }
        if (packet != null) {
            Logger.d("SydConnectionDialog", "onReceiverMessage() mavlink" + packet.toString());
        }

    }

    public void onHide() {

    }

    /**
     * The callback may arrive off the UI thread, so view changes are posted there. Index 0 is USB,
     * 1 Bluetooth, 2 Wi-Fi and 3 MQTT; any other value changes nothing. Success needs both the
     * event and the shared flag: index 2 with connectionStatus true but
     * ConnectionState.wifiConnected false paints the Wi-Fi card with the failure color and icon.
     */
    @Override
    public void onConnectionStatus(int index, boolean connectionStatus) {
        Logger.e("SydConnectionDialog", "onConnectionStatus() type:", index, ", connectionStatus:", connectionStatus);
        ((SydMapActivity) context).runOnUiThread(() -> {
            if (index == 0) {
                if (ConnectionState.usbConnected && connectionStatus) {
                    usbBackground.setBackgroundColor(context.getResources().getColor(R.color.syd_connection_background_color));
                    usbIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_connection_success));
                } else {
                    usbBackground.setBackgroundColor(context.getResources().getColor(R.color.syd_disconnection_background_color));
                    usbIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_connection_failed));
                }
            }

            if (index == 1) {
                if (ConnectionState.bluetoothConnected && connectionStatus) {
                    bleBackground.setBackgroundColor(context.getResources().getColor(R.color.syd_connection_background_color));
                    bleIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_connection_success));
                } else {
                    bleBackground.setBackgroundColor(context.getResources().getColor(R.color.syd_disconnection_background_color));
                    bleIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_connection_failed));
                }
                // The device picker is dismissed whether the Bluetooth attempt succeeded or
                // failed.
                BluetoothClientManager.getInstance().dismissDialog();
            }

            if (index == 2) {
                if (ConnectionState.wifiConnected && connectionStatus) {
                    wifiBackground.setBackgroundColor(context.getResources().getColor(R.color.syd_connection_background_color));
                    wifiIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_connection_success));
                } else {
                    wifiBackground.setBackgroundColor(context.getResources().getColor(R.color.syd_disconnection_background_color));
                    wifiIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_connection_failed));
                }
            }

            if (index == 3) {
                if (ConnectionState.mqttConnected && connectionStatus) {
                    mqttBackground.setBackgroundColor(context.getResources().getColor(R.color.syd_connection_background_color));
                    mqttIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_connection_success));
                } else {
                    mqttBackground.setBackgroundColor(context.getResources().getColor(R.color.syd_disconnection_background_color));
                    mqttIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_connection_failed));
                }
            }

        });
    }
}
