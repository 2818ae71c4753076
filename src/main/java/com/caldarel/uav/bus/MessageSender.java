/*
 * Routes outgoing MAVLink objects to whichever link ConnectionState reports as connected, and
 * hands raw byte chunks either to the GGA sentence parser or to the BlueToothData buffer. Links
 * are checked in a fixed order, USB, then Bluetooth, then Wi-Fi, then MQTT, so only the first
 * connected one is used. send reports a value from its own static sequence to an optional
 * SendCounterListener, while sendBytes advances the ConnectionEventBus sequence instead.
 */
package com.caldarel.uav.bus;

import android.content.Context;

import com.caldarel.uav.bluetooth.BluetoothClientManager;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.support.GpsParser;
import com.caldarel.uav.ui.map.bean.BlueToothData;
import com.caldarel.uav.usb.UsbConnectionManager;
import com.caldarel.uav.wifi.WifiConnection;
import util.Logger;

import java.io.IOException;

public class MessageSender {

    private static SendCounterListener listener;
    /**
     * Independent of the ConnectionEventBus sequence; advanced by notifySendStart and by each send
     * call.
     */
    private static volatile int sequence = 0;

    public static void notifySendStart() {
        if (listener != null) {
            listener.onSequence(sequence++);
        }
    }

    public static void setListener(SendCounterListener listener) {
        MessageSender.listener = listener;
    }

    /**
     * The counter advances before the link check, so it also counts calls made when no link is
     * connected or the MQTT branch is taken, where nothing is written.
     */
    public static void send(Object mavlinkMessage) {
        if (listener != null) {
            listener.onSequence(sequence++);
        }

        // 消息发送
        try {
            if (ConnectionState.usbConnected) {
                UsbConnectionManager.getInstance().sendMessage(mavlinkMessage);
                Logger.i("SydSendMessage", "usb connect send Mavlink Message");
            } else if (ConnectionState.bluetoothConnected) {
                BluetoothClientManager.getInstance().sendMessage(mavlinkMessage);
                Logger.i("SydSendMessage", "bluetooth connect send Mavlink Message");
            } else if (ConnectionState.wifiConnected) {
                Logger.i("SydSendMessage", "wifi connect send Mavlink Message");
                WifiConnection.getInstance().sendMessage(mavlinkMessage);
            } else if (ConnectionState.mqttConnected) {
                Logger.i("SydSendMessage", "mqtt connect send Mavlink Message");
            }
        } catch (IOException e) {
            Logger.e("SydSendMessage", e.getMessage());
        }
    }


    /**
     * Despite the name, the bytes are decoded as UTF-8 text and classified: a GGA sentence goes to
     * GpsParser, anything else goes into the BlueToothData input buffer.
     */
    public static void sendBytes(byte[] bytes, Context context) {
        ConnectionEventBus.getInstance().notifyCounterListener();
        try {
            if (ConnectionState.usbConnected) {
                // Over USB three GGA prefixes are recognised, including $GPGGA; the Bluetooth and
                // Wi-Fi branches check only $GNGGA and $BDGGA.
                if (new String(bytes, "UTF-8").contains("$GNGGA,") || new String(bytes, "UTF-8").contains("$BDGGA,") || new String(bytes, "UTF-8").contains("$GPGGA,")) {
                    GpsParser.parseGga(new String(bytes, "UTF-8"));
                } else {
                    // isNewTreaty() decides which getInputStreamBuffer overload gets the bytes;
                    // the older one also takes the Context.
                    if (BlueToothData.getInstance().isNewTreaty()) {
                        BlueToothData.getInstance().getInputStreamBuffer(bytes);
                    } else {
                        BlueToothData.getInstance().getInputStreamBuffer(bytes,context);
                    }
                }
                Logger.i("SydSendMessage", "usb connect send Message");
            } else if (ConnectionState.bluetoothConnected) {
                if (new String(bytes, "UTF-8").contains("$GNGGA,") || new String(bytes, "UTF-8").contains("$BDGGA,")) {
                    GpsParser.parseGga(new String(bytes, "UTF-8"));
                } else {
                    if (BlueToothData.getInstance().isNewTreaty()) {
                        BlueToothData.getInstance().getInputStreamBuffer(bytes);
                    } else {
                        BlueToothData.getInstance().getInputStreamBuffer(bytes,context);
                    }
                }
                Logger.i("SydSendMessage", "bluetooth connect send Message");
            } else if (ConnectionState.wifiConnected) {
                Logger.i("SydSendMessage", "wifi connect send Message");
                if (new String(bytes, "UTF-8").contains("$GNGGA,") || new String(bytes, "UTF-8").contains("$BDGGA,")) {
                    GpsParser.parseGga(new String(bytes, "UTF-8"));
                } else {
                    // Over Wi-Fi the single-argument overload is always used, whatever
                    // isNewTreaty() returns.
                    BlueToothData.getInstance().getInputStreamBuffer(bytes);
                }
            } else if (ConnectionState.mqttConnected) {
                Logger.i("SydSendMessage", "mqtt connect send Message");
            }
        } catch (IOException e) {
            Logger.e("SydSendMessage", e.getMessage());
        }
    }

    public interface SendCounterListener {
        void onSequence(long sequence);
    }
}
