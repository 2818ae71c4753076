/*
 * Routes connection-status changes and incoming link data from the connection layer to registered
 * listeners through one lazily created singleton. A status change goes out twice: as a local
 * broadcast, which the bus's own receiver turns into a toast, and as direct calls to the
 * ConnectionListener entries. MAVLink packets, Bluetooth beans and text are fanned out to the
 * MessageListener entries, and only when their type is 0. start(Context) must run before
 * broadcasts can be sent or received, and stop() undoes it and empties the listener collections. A
 * static sequence counter is advanced by dispatchMessage and notifyCounterListener and reported to
 * an optional ConnectionCounterListener.
 */
package com.caldarel.uav.bus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.caldarel.provider.javastruct.SydBluetoothMessageBean;
import com.caldarel.uav.connection.ConnectionListener;
import com.caldarel.uav.connection.MessageListener;
import com.caldarel.uav.connection.UavCallback;
import com.caldarel.uav.support.AppUtils;
import util.Logger;
import io.dronefleet.mavlink.MavlinkMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据总线
 */
public class ConnectionEventBus {
    private static final Object instanceLock = new Object();
    private static ConnectionEventBus instance;
    /**
     * Guards the message listener list and map, and is held for the whole of each dispatch loop so
     * registration cannot interleave with a fan-out.
     */
    private static final Object messageLock = new Object();
    /**
     * Guards connection-listener registration; notifyConnectionStatus reads the same collections
     * without taking it.
     */
    private static final Object listenerLock = new Object();
    /**
     * 用来管理连接相关的广播
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * 消息列表
     */
    private List<MessageListener> messageListeners = new ArrayList<>();
    /**
     * 消息，管理映射关系
     */
    private Map<Integer, MessageListener> messageListenerMap = new HashMap<>();
    /**
     * 连接状态列表
     */
    private List<ConnectionListener> connectionListeners = new ArrayList<>();
    /**
     * 连接监听，管理映射集合
     */
    private Map<Integer, ConnectionListener> connectionListenerMap = new HashMap<>();
    /**
     * 通用的连接状态的广播接收器
     */
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 上下文、intent 或 action 为空，直接返回
            if (context == null || intent == null || TextUtils.isEmpty(intent.getAction())) {
                Logger.w("SydEventBus", "onReceive() context is null or intent is null or action is null");
                return;
            }

            // 不是所关注的连接
            if (!"com.caldarel.uav.connection".equals(intent.getAction())) {
                return;
            }

            // 类型
            int type = intent.getIntExtra("type", -1);
            // 连接状态
            boolean isConnected = intent.getBooleanExtra("connectionStatus", false);
            // Maps the type extra to a toast, e.g. type 1 with connectionStatus true shows
            // "蓝牙连接成功"; type 4 ignores the flag, and any type outside 0..4 (including the -1
            // default) shows nothing.
            String message = "";
            if (type == 4) {
                Logger.w("SydEventBus", "onConnectionStatus() connection is null");
                message = "未连接";
            } else if (type == 0) {
                Logger.i("SydEventBus", "usb connection:", isConnected);
                message = "USB连接" + (isConnected ? "成功" : "断开");
            } else if (type == 1) {
                Logger.i("SydEventBus", "bluetooth connection:", isConnected);
                message = "蓝牙连接" + (isConnected ? "成功" : "断开");
            } else if(type == 2) {
                Logger.i("SydEventBus", "wifi connection:", isConnected);
                message = "wifi连接" + (isConnected ? "成功" : "断开");
            } else if(type == 3) {
                Logger.i("SydEventBus", "mqtt connection:", isConnected);
                message = "mqtt连接" + (isConnected ? "成功" : "断开");
            } else {
                Logger.i("SydEventBus", "nothing");
                return;
            }
            AppUtils.showToast(message);
        }
    };
    private UavCallback uavCallback;
    private ConnectionCounterListener counterListener;

    private ConnectionEventBus() {

    }

    /**
     * Every call takes instanceLock, so the first caller creates the instance and all later
     * callers get that same object.
     */
    public static ConnectionEventBus getInstance() {
        synchronized (instanceLock) {
            if (null == instance) {
                instance = new ConnectionEventBus();
            }
            return instance;
        }
    }

    /**
     * Empties both lists and both maps in two separate locked blocks; the null checks only matter
     * if a field has been set to null.
     */
    private void clearListeners() {
        // 清除消息、连接监听器
        synchronized (messageLock) {
            if (connectionListeners != null && messageListenerMap != null) {
                connectionListeners.clear();
                messageListenerMap.clear();
            }
        }

        synchronized (listenerLock) {
            if (messageListeners != null && connectionListenerMap != null) {
                messageListeners.clear();
                connectionListenerMap.clear();
            }
        }
    }

    public UavCallback getUavCallback() {
        return uavCallback;
    }

    /**
     * Forwards a packet only when type is 0, at least one listener is registered and
     * getOriginSystemId() returns 1. Only forwarded packets advance the counter sequence.
     * Listeners receive empty text and a null bean.
     */
    public void dispatchMessage(int type, MavlinkMessage bluetoothPacket) {
        // 消息转发线程锁
        synchronized (messageLock) {
            // 只处理类型为 0 的消息
            if (type != 0) {
                Logger.w("SydEventBus", "error:", type);
                return;
            }

            if (messageListeners == null || messageListeners.isEmpty()) {
                Logger.w("SydEventBus", "error:", type);
                return;
            }

            // Packets whose origin system id is not 1 are dropped before the counter moves, so
            // filtered packets leave the sequence unchanged.
            if (bluetoothPacket.getOriginSystemId() != 1) {
                return;
            }

            // Post-increment reports the current value, e.g. with sequence at 5 the listener gets
            // 5 and the next accepted packet or notifyCounterListener call reports 6.
            if (counterListener != null) {
                counterListener.onAcceptSequence(sequence++);
            }

            // Index-based loop instead of an iterator, so a listener that registers or unregisters
            // on this thread does not raise ConcurrentModificationException, though entries can
            // then be skipped or visited twice.
            for (int index = 0; index < messageListeners.size(); index++) {
                MessageListener listener = messageListeners.get(index);
                if (listener != null) {
                    listener.onReceiveMessage("", bluetoothPacket, null);
                }
            }
        }
    }

    /**
     * Same type and listener checks as dispatchMessage, but with no getOriginSystemId() check and
     * no counter. Listeners receive empty text and a null packet.
     */
    public void dispatchBluetoothMessage(int type, SydBluetoothMessageBean sydBluetoothMessageBean) {
        // 消息转发线程锁
        synchronized (messageLock) {
            // 只处理类型为 0 的消息
            if (type != 0) {
                Logger.w("SydEventBus", "error:", type);
                return;
            }

            if (messageListeners == null || messageListeners.isEmpty()) {
                Logger.w("SydEventBus", "error:", type);
                return;
            }

            for (int index = 0; index < messageListeners.size(); index++) {
                MessageListener listener = messageListeners.get(index);
                if (listener != null) {
                    listener.onReceiveMessage("", null, sydBluetoothMessageBean);
                }
            }
        }
    }

    /**
     * The key map and the list are updated independently; a null listener is not rejected here,
     * and notifyConnectionStatus skips null entries.
     */
    public void registerConnectionListener(int key, ConnectionListener listener) {
        synchronized (listenerLock) {
            if (connectionListenerMap == null || connectionListeners == null) {
                Logger.w("SydEventBus", "registerMessage() map is null or list is null");
                return;
            }

            // An existing key keeps its first listener, yet a new listener under that key still
            // joins the list, so it gets notified but cannot be removed by key alone.
            if (!connectionListenerMap.containsKey(key)) {
                connectionListenerMap.put(key, listener);
            }

            // Uses equals(), so the same listener registered under two keys is notified once.
            if (!connectionListeners.contains(listener)) {
                connectionListeners.add(listener);
            }
        }
    }

    public void registerMessageListener(int key, MessageListener listener) {
        synchronized (messageLock) {
            if (messageListenerMap == null || messageListeners == null) {
                Logger.w("SydEventBus", "registerMessage() map is null or list is null");
                return;
            }

            if (listener == null) {
                Logger.w("SydEventBus", "registerMessage() message is null");
                return;
            }

            // As with connection listeners, a repeated key keeps the first mapping while the list
            // check below is independent.
            if (!messageListenerMap.containsKey(key)) {
                Logger.i("SydEventBus", "registerMessage() !isExist key:", key);
                messageListenerMap.put(key, listener);
            }

            if (!messageListeners.contains(listener)) {
                Logger.i("SydEventBus", "registerMessage() !mMessageList.contains(message) key:", key);
                messageListeners.add(listener);
            }
        }
    }

    public void dispatchText(int type, String tx) {
        // 消息转发线程锁
        synchronized (messageLock) {
            // 只处理类型为 0 的消息
            if (type != 0) {
                Logger.w("SydEventBus", "error:", type);
                return;
            }

            if (messageListeners == null || messageListeners.isEmpty()) {
                Logger.w("SydEventBus", "error:", type);
                return;
            }

            for (int index = 0; index < messageListeners.size(); index++) {
                MessageListener listener = messageListeners.get(index);
                if (listener != null) {
                    listener.onReceiveMessage(tx, null, null);
                }
            }
        }
    }

    /**
     * Not synchronized; for example (2, false) broadcasts to the toast receiver, which shows
     * "wifi连接断开", and then calls onConnectionStatus(2, false) on each connection listener.
     */
    public void notifyConnectionStatus(int type, boolean connected) {
        Logger.i("SydEventBus", "connectionStatus() type:", type, ",connectionStatus:", connected);

        // 发送本地广播
        if (broadcastManager != null) {
            Intent intent = new Intent("com.caldarel.uav.connection");
            intent.putExtra("type", type);
            intent.putExtra("connectionStatus", connected);
            intent.setPackage("com.caldarel.uav");
            broadcastManager.sendBroadcast(intent);
        }

        // 不存在连接监听器
        if (connectionListenerMap == null || connectionListeners.isEmpty()) {
            return;
        }

        // 通知连接监听器
        for (int index = 0; index < connectionListeners.size(); index++) {
            ConnectionListener listener = connectionListeners.get(index);
            if (listener != null) {
                listener.onConnectionStatus(type, connected);
            }
        }
    }

    /**
     * Must be called before notifyConnectionStatus can broadcast; the connectionReceiver field is
     * registered under all five actions.
     */
    public void start(Context context) {
        broadcastManager = LocalBroadcastManager.getInstance(context);

        // 注册广播接收器
        IntentFilter filter = new IntentFilter();
        // 注册通用的连接广播
        filter.addAction("com.caldarel.uav.connection");
        // 注册mqtt连接的广播
        filter.addAction("com.caldarel.uav.mqtt.connection");
        // 注册usb连接的广播
        filter.addAction("com.caldarel.uav.usb.connection");
        // 注册蓝牙连接的广播
        filter.addAction("com.caldarel.uav.bluetooth.connection");
        // 注册wifi连接的广播
        filter.addAction("com.caldarel.uav.wifi.connection");
        broadcastManager.registerReceiver(connectionReceiver, filter);
    }

    public void setCounterListener(ConnectionCounterListener counterListener) {
        this.counterListener = counterListener;
    }

    public void setUavCallback(UavCallback uavCallback) {
        this.uavCallback = uavCallback;
    }

    /**
     * Nulling broadcastManager makes later notifyConnectionStatus calls skip the broadcast;
     * counterListener is left as it is.
     */
    public void stop() {
        // 注销广播接收器
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(connectionReceiver);
            broadcastManager = null;
        }

        clearListeners();

        if (uavCallback != null) {
            uavCallback = null;
        }
    }

    /**
     * The listener is removed from the list in both branches; a present key is removed even if it
     * maps to a different listener object.
     */
    public void unregisterConnectionListener(int key, ConnectionListener listener) {
        synchronized(listenerLock) {
            if (connectionListenerMap.containsKey(key)) {
                connectionListeners.remove(listener);
                connectionListenerMap.remove(key);
            } else {
                connectionListeners.remove(listener);
            }
        }
    }

    /**
     * Same pattern as unregisterConnectionListener, done under messageLock.
     */
    public void unregisterMessageListener(int key, MessageListener listener) {
        synchronized(messageLock) {
            if (messageListenerMap.containsKey(key)) {
                messageListeners.remove(listener);
                messageListenerMap.remove(key);
            } else {
                messageListeners.remove(listener);
            }
        }
    }

    public interface ConnectionCounterListener {
        void onAcceptSequence(long sequence);
    }

    /**
     * Static and shared by dispatchMessage and notifyCounterListener, so both advance one sequence
     * for the counter listener.
     */
    private static volatile int sequence = 0;

    /**
     * Advances the shared sequence without any dispatch; MessageSender.sendBytes calls it once per
     * chunk.
     */
    public void notifyCounterListener() {
        if (counterListener != null) {
            counterListener.onAcceptSequence(sequence++);
        }
    }
}
