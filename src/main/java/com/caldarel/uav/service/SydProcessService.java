/*
 * Runs a bound Android service that finds a USB serial device, asks for permission, opens it on a
 * worker thread and reads MAVLink frames from it. onCreate registers usbReceiver and then calls
 * enumerateUsbDevices, which requests permission for one device. When the grant arrives,
 * usbReceiver opens the connection and starts UsbConnectThread, which configures the port and
 * blocks in readMessages. readMessages forwards armed heartbeats to the remote listeners held in
 * callbacks. The main thread (receiver) and the worker thread share usbDevice, usbConnection,
 * serialDriver and serialReady. Clients bind to serviceLocator and then fetch the
 * connection-status or listener binder by its simple class name.
 */
package com.caldarel.uav.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.widget.Toast;

import util.Logger;
import com.github.mjdev.libaums.UsbMassStorageDevice;
import transport.protocol.CDCSerialDevice;
import transport.protocol.FrameTransport;
import transport.protocol.UsbSerialDevice;

import io.dronefleet.mavlink.Mavlink2Message;
import io.dronefleet.mavlink.MavlinkConnection;
import io.dronefleet.mavlink.MavlinkMessage;
import io.dronefleet.mavlink.common.Heartbeat;
import io.dronefleet.mavlink.common.MavModeFlag;

import com.caldarel.uav.IRemoteManager;
import com.caldarel.uav.ISydMavlinkPackageInterface;
import com.caldarel.uav.IUavInterface;
import com.caldarel.uav.model.StatusMessage;
import com.caldarel.uav.support.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SydProcessService extends Service {

    /**
     * Set to the service itself in onCreate; the worker thread uses it to send its broadcasts.
     */
    private Context context;
    private UsbManager usbManager;
    /**
     * The device chosen by enumerateUsbDevices, or null when no attached device is supported; read
     * later by the receiver and the connect thread.
     */
    private UsbDevice usbDevice;
    /**
     * Opened in usbReceiver after permission is granted, then handed to the driver factory in
     * UsbConnectThread.
     */
    private UsbDeviceConnection usbConnection;
    private UsbSerialDevice serialDriver;
    /**
     * True only after syncOpen succeeds; it stops re-enumeration on attach and decides whether
     * detach or onDestroy must close the driver.
     */
    private boolean serialReady;
    /**
     * Mass-storage devices found by collectUsbDevices; cleared and refilled on each call.
     */
    private List<UsbDevice> usbDeviceList;
    private DeviceListListener deviceListener;


    /**
     * Listeners added through serviceControl. Every beginBroadcast on this list has to be matched
     * by finishBroadcast before the next broadcast can begin.
     */
    final RemoteCallbackList<ISydMavlinkPackageInterface> callbacks = new RemoteCallbackList<>();
    /**
     * Binder methods run off the main thread, so their Toasts are posted to the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final FrameTransport.ReadCallback deviceCallback = DefaultDeviceCallback.INSTANCE;
    /**
     * These two listeners are installed on the driver and ignore every state they receive.
     */
    private final FrameTransport.StateListener errorCallback = state -> {
    };
    private final FrameTransport.ResultListener readyCallback = state -> {
    };

    /**
     * Written by the connectionStatus binder calls and copied into messages by dispatch.
     */
    private boolean connected = false;

    // Start communication with the first supported device detected
    private void enumerateUsbDevices() {
        // Only the first device for which isSupported returns true gets a permission request, and the loop
        // stops there. The connection itself is opened later, in usbReceiver, once the grant
        // arrives.
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Logger.i("USB,usbManager:" + usbManager.getAccessoryList());

        if (!deviceList.isEmpty()) { // There is at least one device connected
            Iterator<Map.Entry<String, UsbDevice>> deviceIterator = deviceList.entrySet().iterator();
            while (deviceIterator.hasNext()) {
                Map.Entry<String, UsbDevice> entry = deviceIterator.next();
                // The field is overwritten on each pass. For example, with an unsupported device
                // followed by a supported one, the first pass resets it to null and the second
                // keeps the supported device and breaks.
                usbDevice = entry.getValue();

                Logger.i("USB, device:" + usbDevice.toString());
                if (UsbSerialDevice.isSupported(usbDevice))  // There is a device connected to our Android device. Try to open it as a Serial Port
                {
                    requestUsbPermission();
                    break;
                } else {
                    usbConnection = null;
                    usbDevice = null;
                }
            }
            // Still null after the loop only when no device was supported, so NO_USB is sent both
            // here and for an empty device map.
            if (usbDevice == null) {
                Intent intent = new Intent("com.felhr.usbservice.NO_USB");
                sendBroadcast(intent);
            }

            Logger.i("USB, connection:" + usbConnection + ", device:" + usbDevice);
        } else {
            Intent intent = new Intent("com.felhr.usbservice.NO_USB");
            sendBroadcast(intent);
        }
    }

    /**
     * Keeps only mass-storage devices and queries libaums for their drivers. The listener is told
     * about the first matching device only, and only if one exists. It is reached only when no
     * serial driver could be created.
     */
    private void collectUsbDevices(UsbManager usbManager) {
        usbDeviceList.clear();
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        if (!deviceList.isEmpty()) { // 当前usb设备不为空
            for (UsbDevice device : deviceList.values()) {
                boolean isUdis = AppUtils.isMassStorageDevice(device);
                if (isUdis) {
                    usbDeviceList.add(device);
                }
            }
        }
        // Drivers are queried even when usbDeviceList ended up empty; the listener is skipped in
        // that case.
        UsbMassStorageDevice[] drivers = UsbMassStorageDevice.getMassStorageDevices(this, usbManager);
        // 有设备时回调
        if (deviceListener != null && usbDeviceList.size() > 0) {
            deviceListener.onDevicesFound(drivers, usbDeviceList.get(0));
        }
    }

    private void requestUsbPermission() {
        // The broadcast action matches the filter in registerUsbReceiver, so usbReceiver gets the
        // user's answer with EXTRA_PERMISSION_GRANTED.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent("com.android.example.USB_PERMISSION"), 0);
        usbManager.requestPermission(usbDevice, pi);
    }


    private void registerUsbReceiver() {
        IntentFilter filter = new IntentFilter();

        filter.addAction("com.android.example.USB_PERMISSION");
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        // Not exported: only the system (attach, detach) and this app's own permission request reach it.
        registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Receives mass-storage results from collectUsbDevices when a listener is set.
     */
    public interface DeviceListListener {
        /**
         * Callback with currently found usb devices
         *
         * @param drivers 当前驱动程序
         * @param device  当前USB设备
         */
        void onDevicesFound(UsbMassStorageDevice[] drivers, UsbDevice device);

    }

    /**
     * Runs off the main thread because readMessages blocks until the MAVLink stream ends.
     * USB_READY is therefore broadcast only after reading has stopped.
     */
    private class UsbConnectThread extends Thread {
        @Override
        public void run() {
            Intent intent;
            // A null result means no driver matches the device; that leads to USB_NOT_SUPPORTED
            // and the mass-storage scan.
            serialDriver = UsbSerialDevice.createUsbSerialDevice(usbDevice, usbConnection);
            if (serialDriver != null) {
                if (serialDriver.syncOpen()) { //Open a session to device
                    serialReady = true;
                    // Port parameters are applied only after syncOpen() has returned true.
                    serialDriver.setBaudRate(9600);
                    serialDriver.setDataBits(8);
                    serialDriver.setStopBits(1);
                    serialDriver.setParity(0);
                    serialDriver.setFlowControl(0);
                    serialDriver.read(deviceCallback);
                    serialDriver.setStateListener(errorCallback);
                    serialDriver.setResultListener(readyCallback);

                    // MAVLink frames are parsed from the driver's input stream; the output stream
                    // is passed in for writing.
                    MavlinkConnection connection = MavlinkConnection.create(serialDriver.getInputStream(), serialDriver.getOutputStream());
                    try {
                        readMessages(connection);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Sent after readMessages returns, whether it ended on a null packet or on a
                    // caught IOException.
                    intent = new Intent("com.felhr.connectivityservices.USB_READY");
                } else { // Serial port could not be opened
                    // A CDC driver that fails to open gets its own broadcast action, separate from
                    // other drivers.
                    if (serialDriver instanceof CDCSerialDevice) {
                        intent = new Intent("com.felhr.connectivityservices.ACTION_CDC_DRIVER_NOT_WORKING");
                    } else {
                        intent = new Intent("com.felhr.connectivityservices.ACTION_USB_DEVICE_NOT_WORKING");
                    }
                }
                context.sendBroadcast(intent);
            } else { // No driver for given device
                intent = new Intent("com.felhr.usbservice.USB_NOT_SUPPORTED");
                context.sendBroadcast(intent);
                collectUsbDevices(usbManager);
            }
        }
    }

    /**
     * Read messages.
     *
     * @param connection the connection
     * @throws IOException the io exception
     */
    public void readMessages(MavlinkConnection connection) throws IOException {
        // Loops until connection.next() returns null. An IOException ends the loop and goes to the
        // caller. Each registered listener receives a StatusMessage only when the packet body is
        // a Heartbeat whose baseMode has MAV_MODE_FLAG_SAFETY_ARMED set.
        while (true) {
            MavlinkMessage packet = connection.next();
            if (packet == null) {
                break;
            }
            // MAVLink 2 and 1 packets are only told apart for logging; the heartbeat check below
            // treats both alike.
            if (packet instanceof Mavlink2Message) {
                Mavlink2Message message = (Mavlink2Message) packet;
                Logger.i("SydProcessService", "message2:", message.toString());
            } else {
                Logger.i("SydProcessService", "message1:", packet.toString());
            }
            if (packet.getPayload() instanceof Heartbeat) {
                // The returned count is a snapshot of the registered listeners; the loop indexes
                // getBroadcastItem up to it.
                int count = callbacks.beginBroadcast();
                for (int i = 0; i < count; i++) {
                    try {
                        int systemId = packet.getOriginSystemId();
                        int componentId = packet.getOriginComponentId();
                        int sequence = packet.getSequence();
                        Heartbeat heartbeat = (Heartbeat) packet.getPayload();
                        if (heartbeat.baseMode().flagsEnabled(MavModeFlag.MAV_MODE_FLAG_SAFETY_ARMED)) {
                            StatusMessage mavlinkMessage = new StatusMessage(systemId, componentId, sequence, "", true);
                            Logger.i("SydProcessService", mavlinkMessage.toString());
                            callbacks.getBroadcastItem(i).send(mavlinkMessage);
                        }
                    } catch (RemoteException e) {
                        Logger.i("SydProcessService", "RemoteException:", e.getMessage());
                    }
                }
                callbacks.finishBroadcast();
                Logger.i("SydProcessService", packet.toString());
            }
        }
    }

    /**
     * Registered with the three actions from registerUsbReceiver and called on the main thread.
     * The permission branch is what starts the connect thread.
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.android.example.USB_PERMISSION")) {
                boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                if (granted) {
                    Intent grantedIntent = new Intent("com.felhr.usbservice.USB_PERMISSION_GRANTED");
                    context.sendBroadcast(grantedIntent);
                    // The connection must be open before the thread starts, because the thread
                    // reads usbConnection straight away.
                    usbConnection = usbManager.openDevice(usbDevice);
                    new UsbConnectThread().start();
                } else {
                    Intent deniedIntent = new Intent("com.felhr.usbservice.USB_PERMISSION_NOT_GRANTED");
                    context.sendBroadcast(deniedIntent);
                }
            } else if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                // A new attach triggers a fresh scan only while no serial session is open.
                if (!serialReady) {
                    enumerateUsbDevices();
                }
            } else if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                // Another device's detach leaves the open session alone.
                if (serialReady && !usbDevice.equals(intent.getParcelableExtra(UsbManager.EXTRA_DEVICE))) {
                    return;
                }
                // Reached when no session is open, or when the open device itself detached. With
                // no session the && short-circuits, so a null usbDevice is never compared.
                context.sendBroadcast(new Intent("com.felhr.usbservice.USB_DISCONNECTED"));
                if (serialReady) {
                    serialDriver.syncClose();
                }
                serialReady = false;
            }
        }
    };


    /**
     * Tracks a connected flag for clients. Each call also posts a Toast showing the flag.
     */
    private final com.caldarel.uav.IConnectionService connectionStatus = new com.caldarel.uav.IConnectionService.ConnectionServiceStub() {
        @Override
        public void disconnect() {
            connected = false;
            mainHandler.post(() -> Toast.makeText(SydProcessService.this, "disConnectionService() mIsConnectioned:" + connected, Toast.LENGTH_SHORT).show());
        }

        @Override
        public void setState(int s) {
            // The argument s is ignored; any call marks the service connected.
            connected = true;
            mainHandler.post(() -> Toast.makeText(SydProcessService.this, "connectionService() mIsConnectioned:" + connected, Toast.LENGTH_SHORT).show());
        }

        @Override
        public boolean isConnected() {
            mainHandler.post(() -> Toast.makeText(SydProcessService.this, "connectionServiceStatus() mIsConnectioned:" + connected, Toast.LENGTH_SHORT).show());
            return connected;
        }
    };

    private final IUavInterface serviceControl = new IUavInterface.UavInterfaceStub() {
        @Override
        public void addListener(ISydMavlinkPackageInterface listener) {
            // Null listeners are ignored. Registration through RemoteCallbackList drops a listener
            // automatically when its process dies.
            if (listener != null) {
                callbacks.register(listener);
                mainHandler.post(() -> {
                    Toast.makeText(SydProcessService.this, "registerCallback: success", Toast.LENGTH_SHORT).show();
                });
            }
        }

        @Override
        public void removeListener(ISydMavlinkPackageInterface listener) {
            if (listener != null) {
                callbacks.unregister(listener);
                mainHandler.post(() -> {
                    Toast.makeText(SydProcessService.this, "unregisterCallback: success", Toast.LENGTH_SHORT).show();
                });
            }
        }

        @Override
        public void dispatch(StatusMessage message) {
            // Only writes the current connected flag into the given message; nothing is sent from
            // here.
            message.setConnected(connected);
        }
    };

    private final IRemoteManager serviceLocator = new IRemoteManager.RemoteManagerStub() {
        @Override
        public IBinder getService(String name) {
            // Lookup is by simple class name. Any other name, including null, returns null.
            if (com.caldarel.uav.IConnectionService.class.getSimpleName().equals(name)) {
                return connectionStatus.asBinder();
            }
            if (IUavInterface.class.getSimpleName().equals(name)) {
                return serviceControl.asBinder();
            }
            return null;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same locator binder and asks it for the specific interface by
        // name.
        return serviceLocator.asBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        unregisterReceiver(usbReceiver);
        // An open serial session is closed (with its USB connection), which ends the reading thread.
        if (serialReady) {
            serialDriver.syncClose();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system will not recreate the service on its own after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        this.context = this;
        serialReady = false;
        // The receiver is registered before enumeration so the permission result broadcast cannot
        // be missed.
        registerUsbReceiver();
        usbManager = (UsbManager) getSystemService(USB_SERVICE);
        enumerateUsbDevices();
        // Created after enumeration. Only collectUsbDevices uses it, and that runs on the connect
        // thread, which usbReceiver starts after onCreate has returned.
        usbDeviceList = new ArrayList<>();
    }

}
