/*
 * Keeps one process-wide USB serial link. It finds a supported device, asks for permission, and
 * when the grant broadcast arrives it opens the device and runs a connect task on TaskExecutor.
 * That task opens the serial port, wraps it in a MAVLink connection, posts the link as up, starts
 * the UART video receiver on the same device, and then reads packets into ConnectionEventBus until
 * the port closes. Attach and detach broadcasts restart the search or close the port. initialize()
 * must run first, because it allocates the device list and registers the receiver; destroy()
 * unregisters the receiver and releases the resources.
 */
package com.caldarel.uav.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import util.Logger;
import com.github.mjdev.libaums.UsbMassStorageDevice;
import transport.protocol.CDCSerialDevice;
import transport.protocol.UsbSerialDevice;

import io.dronefleet.mavlink.MavlinkConnection;
import io.dronefleet.mavlink.MavlinkMessage;
import protocol.message.SydDialect;

import com.galbedex.fpvlibrary.uartvideo.UsbVideoReceiver;
import com.caldarel.provider.javastruct.SydBluetoothMessageBean;
import com.caldarel.uav.SydApplication;
import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.bus.MessageSender;
import com.caldarel.uav.concurrent.TaskExecutor;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.support.AppUtils;
import com.caldarel.uav.ui.video.ui.VideoDataListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Process-wide holder of the USB serial link and the UART video channel. The overridden
 * onNalUnit(), onCommandReply(), onStatusReply() and onInfoReply() are the callbacks this object
 * receives from uartVideo.
 */
public class UsbConnectionManager implements UsbVideoReceiver.VideoListener {
    /**
     * Created lazily under instanceLock by getInstance(), so concurrent first calls get the same
     * object.
     */
    private static UsbConnectionManager instance;
    private static final Object instanceLock = new Object();
    private static final String LOG_TAG = "a";
    private final Context context;
    /**
     * isConnect is kept apart from connected. It is set only through setIsConnect() and gates
     * sendMessage(), while connected tracks the serial port state.
     */
    private boolean isConnect = false;
    private UsbManager usbManager;
    /**
     * The device chosen by findSerialPort() and the target of the permission request; the grant
     * handler opens this same device.
     */
    private UsbDevice usbDevice;
    private UsbDeviceConnection usbConnection;
    private boolean permissionGranted;
    private PendingIntent permissionIntent;
    private UsbSerialDevice serialPort;
    /**
     * Set only by ConnectTask after the port opens; sendMessage() drops messages while it is null.
     */
    private MavlinkConnection mavlinkConnection;
    private UsbVideoReceiver uartVideo;
    public UsbDevice currentDevice = null;
    /**
     * Allocated in initialize(); updateDeviceList() clears it, so initialize() must have run
     * before a connect task can reach that path.
     */
    private List<UsbDevice> deviceList;
    private DeviceListener listener;
    private UsbInterface usbInterface;
    /**
     * True from a successful syncOpen() in ConnectTask until a detach or other receiver action
     * resets it.
     */
    private boolean connected;
    private VideoDataListener videoListener;
    /**
     * Static lock held while posting connection status and while unregistering the receiver, so
     * the two never overlap.
     */
    private static final Object receiverLock = new Object();

    private BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    // On a grant, the device is opened and the connect task is queued; the return
                    // skips the final "disconnected" post. A denial or missing extras breaks out
                    // and reaches that post.
                    case "com.caldarel.uav.USB_PERMISSION":
                        if (intent.getExtras() == null) {
                            Logger.w(LOG_TAG, "usbReceiver intent.getExtras() is null");
                        } else {
                            permissionGranted = intent.getExtras().getBoolean("permission");
                            if (permissionGranted) {
                                Logger.i(LOG_TAG, "usbReceiver permission is true");
                                // openDevice() can yield null; in that case no task runs and no
                                // status is posted.
                                usbConnection = usbManager.openDevice(usbDevice);
                                currentDevice = usbDevice;
                                if (usbConnection != null) {
                                    Logger.i(LOG_TAG, "usbReceiver mUsbDeviceConnection success");
                                    TaskExecutor.getInstance().execute(new ConnectTask());
                                }
                                return;
                            } else {
                                Logger.w(LOG_TAG, "usbReceiver permission is false");
                            }
                        }
                        break;
                    case "android.hardware.usb.action.USB_DEVICE_ATTACHED":
                        // An attach only starts a new search while no port is open, so a second
                        // device does not disturb the running link.
                        if (!connected) {
                            findSerialPort();
                        }
                        return;
                    case "android.hardware.usb.action.USB_DEVICE_DETACHED":    // 监听到 USB 设备拔出
                        // Another device's detach leaves the open port alone.
                        if (connected && !usbDevice.equals(intent.getParcelableExtra(UsbManager.EXTRA_DEVICE))) {
                            return;
                        }
                        // The port is closed only if one was opened; otherwise the detach just
                        // marks the link down and announces it.
                        if (connected) {
                            serialPort.syncClose();
                            serialPort = null;
                        }
                        connected = false;
                        postConnectStatus(false);
                        Logger.w(LOG_TAG, "usbReceiver intent.getAction():", UsbManager.ACTION_USB_DEVICE_DETACHED);
                        // App-level broadcast so other components learn of the disconnect.
                        Intent i = new Intent("com.caldarel.uav.USB_DISCONNECTED");
                        context.sendBroadcast(i);
                        return;
                    default:
                        connected = false;
                        postConnectStatus(false);
                        Logger.w(LOG_TAG, "usbReceiver intent.getAction() is nothing");
                        return;
                }
            } else {
                Logger.w(LOG_TAG, "usbReceiver intent is null or intent.getAction() is null");
            }
            // Reached after a denied or malformed permission reply, or a null intent or action.
            postConnectStatus(false);
        }
    };

    /**
     * Keeps only mass-storage devices and reports the first one to the listener together with the
     * probed storage drivers; nothing is reported when none are found or no listener is set.
     */
    private void updateDeviceList(UsbManager usbManager) {
        deviceList.clear();
        HashMap<String, UsbDevice> deviceMap = usbManager.getDeviceList();
        if (!deviceMap.isEmpty()) {
            for (UsbDevice device : deviceMap.values()) {
                if (AppUtils.isMassStorageDevice(device)) {
                    deviceList.add(device);
                }
            }
        }
        UsbMassStorageDevice[] drivers = UsbMassStorageDevice.getMassStorageDevices(context, usbManager);
        if (listener != null && deviceList.size() > 0) {
            listener.onDevicesUpdated(drivers, deviceList.get(0));
        }
    }

    private void postConnectStatus(boolean isConnect) {
        synchronized (receiverLock) {
            // Channel 0 is the channel this class uses for every status post and packet dispatch.
            ConnectionEventBus.getInstance().getUavCallback().notifyConnectionStatus(0, isConnect);
        }
    }

    /**
     * Only the video receiver is set up here; no USB work happens until initialize().
     */
    private UsbConnectionManager(Context context) {
        this.context = context;
        uartVideo = new UsbVideoReceiver(context);
        uartVideo.setListener(this);
    }

    public static UsbConnectionManager getInstance() {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new UsbConnectionManager(SydApplication.getAppContext());
            }
            return instance;
        }
    }

    /**
     * Requests permission for the first supported device in the manager's map. HashMap order is
     * unspecified, so with several supported devices the choice is not fixed. The outcome arrives
     * later as the permission broadcast.
     */
    private void findSerialPort() {
        if (usbManager == null) {
            usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        }
        //如果 mUsbManager不等于空，开始寻找串口并申请 usb的权限
        if (usbManager != null) {
            HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();
            if (usbDevices.isEmpty()) {
                Logger.i("findSerialPortDevice() usbDevices is empty", "com.caldarel.uav.NO_USB");
                return;
            }
            Iterator<Map.Entry<String, UsbDevice>> deviceIterator = usbDevices.entrySet().iterator();
            while (deviceIterator.hasNext()) {
                usbDevice = deviceIterator.next().getValue();
                Logger.i("findSerialPortDevice() mUsbDevice:" + usbDevice.toString());
                //如果设备受支持，直接申请权限
                if (UsbSerialDevice.isSupported(usbDevice)) {
                    permissionIntent = PendingIntent.getBroadcast(context, 0,
                            new Intent("com.caldarel.uav.USB_PERMISSION"), 0);
                    usbManager.requestPermission(usbDevice, permissionIntent);
                    Logger.i("findSerialPortDevice() requestPermission:", "com.caldarel.uav.USB_PERMISSION");
                    break;
                } else {
                    // Clearing usbDevice for each unsupported device lets the check after the loop
                    // treat null as "none found"; a supported device breaks out with usbDevice
                    // still set.
                    usbConnection = null;
                    usbDevice = null;
                    Logger.w("findSerialPortDevice(), UsbSerialDevice is not support mUsbDevice");
                }
            }
            //如果没有找到设备，则发广播通知
            if (usbDevice == null) {
                Intent intent = new Intent("com.caldarel.uav.NO_USB");
                context.sendBroadcast(intent);
            }
            Logger.i("findSerialPortDevice() " +
                    "mUsbDeviceConnection:" + usbConnection +
                    ", mUsbDevice:" + usbDevice);
        } else {
            Logger.i("findSerialPortDevice() mUsbManager is null");
            Intent intent = new Intent("com.caldarel.uav.NO_USB");
            context.sendBroadcast(intent);
        }
    }

    //初始化串口部分
    public void initialize() {
        // Resets state before registering, and registers before the permission request so the
        // grant broadcast cannot arrive unheard.
        deviceList = new ArrayList<>();
        connected = false;
        //注册广播，监听USB状态变化
        registerUsbReceiver();
        permissionIntent = PendingIntent.getBroadcast(context, 0,
                new Intent("com.caldarel.uav.USB_PERMISSION"), 0);
        findSerialPort();
    }

    private void configureEndpoints() {
        //获取 usb接口对象，开始枚举接口中的端点
        usbInterface = usbDevice.getInterface(0);
        if (usbInterface != null && usbManager != null) {
            for (int index = 0; index < usbInterface.getEndpointCount(); index++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(index);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    endpoint.getDirection();
                }
            }
        }
    }

    //释放引用资源
    private void releaseResources() {
        // The port is closed (with its connection) before the references are dropped. A later
        // findSerialPort() fetches the UsbManager again.
        if (usbManager != null) {
            usbManager = null;
        }
        if (serialPort != null) {
            serialPort.syncClose();
            serialPort = null;
        }
        if (mavlinkConnection != null) {
            mavlinkConnection = null;
        }
        if (usbDevice != null) {
            usbDevice = null;
        }
        if (usbConnection != null) {
            usbConnection.close();
            usbConnection = null;
        }
    }

    //注册广播，监听 usb事件
    private void registerUsbReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.caldarel.uav.USB_PERMISSION");
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        // Not exported: only the system (attach, detach) and this app's own permission request reach it.
        context.registerReceiver(usbReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    //手动重连
    public void connect() {
        if (usbConnection != null) {                   //确认 mUsbDeviceConnection是否可用，
            Logger.i(LOG_TAG, "connection() mUsbDeviceConnection success");
            //首先判断3 个对象是否有空对象，如果都是有效的，则不需要重新连接
            if (usbManager == null
                    || serialPort == null
                    || mavlinkConnection == null
                    || !connected) {
                if (usbManager == null) {
                    Logger.i(LOG_TAG, "connection() mUsbManager is null");
                    findSerialPort();                  //找到串口对象，并申请usb的使用权
                } else if (serialPort == null || mavlinkConnection == null) {
                    Logger.i(LOG_TAG, "connection() mSerialPort or mMavlinkConnection is null");
                    TaskExecutor.getInstance().execute(new ConnectTask());
                }
            } else {
                Logger.i(LOG_TAG, "connection() connection is already connected");
            }
        }
    }

    public void setVideoListener(VideoDataListener listener) {
        videoListener = listener;
    }

    /**
     * Sends only when ConnectionState reports 0 and setIsConnect(true) was called; otherwise the
     * message is dropped without an error.
     */
    public void sendMessage(Object message) throws IOException {
        int stateStatus = ConnectionState.getState();
        Logger.w(LOG_TAG, "sendMessage() :", stateStatus, "mIsConnect:", isConnect);
        if (stateStatus == 0 && isConnect) {
            if (mavlinkConnection == null) {
                Logger.w(LOG_TAG, "Mavlink connection is false");
                return;
            }
            mavlinkConnection.send1(1, 0, message);
        }
    }

    public void setIsConnect(boolean connect) {
        this.isConnect = connect;
        // A disconnect is posted, and a connect while the port is still open (the card tapped again after a cancel).
        if (!connect || connected) {
            postConnectStatus(connect);
        }
    }

    @Override
    public void onNalUnit(byte[] bytes) {
        if (videoListener != null) {
            videoListener.onDataReceived(bytes);
        }
    }

    public interface DeviceListener {
        void onDevicesUpdated(UsbMassStorageDevice[] prober, UsbDevice device);
    }

    /**
     * Writes the message bytes on the video channel, not the serial port, and returns true
     * whatever the write does.
     */
    public boolean sendBluetoothMessage(SydBluetoothMessageBean msg) {
        uartVideo.send(msg.getByte());
        return true;
    }


    public UsbVideoReceiver getUartVideo() {
        return uartVideo;
    }

    /**
     * Status and info replies from the video channel are ignored.
     */
    @Override
    public void onStatusReply(byte[] data) {
    }

    @Override
    public void onInfoReply(byte[] data) {
    }

    @Override
    public void onCommandReply(byte[] data) {
        // Command replies are passed on as raw bytes to MessageSender.
        MessageSender.sendBytes(data, context);
    }

    public UsbDevice getCurrentDevice() {
        return currentDevice;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Runs on TaskExecutor. An existing serialPort is reused instead of being made again; one that
     * failed to open is dropped.
     */
    private class ConnectTask implements Runnable {
        @Override
        public void run() {
            // createUsbSerialDevice() returns null when it finds no driver for the device, which
            // leads to the device-list refresh at the end.
            if (serialPort == null) {
                serialPort = UsbSerialDevice.createUsbSerialDevice(usbDevice, usbConnection);
            }
            if (serialPort != null) {
                if (serialPort.syncOpen()) {
                    connected = true;
                    // 9600 baud, 8 data bits, 1 stop bit, with parity and flow-control codes 0.
                    serialPort.setBaudRate(9600);
                    serialPort.setDataBits(8);
                    serialPort.setStopBits(1);
                    serialPort.setParity(0);
                    serialPort.setFlowControl(0);
                    // 串口上的 Mavlink 连接：MessageSender 经它发送，读到的包交给数据总线
                    MavlinkConnection connection = SydDialect.create(serialPort.getInputStream(), serialPort.getOutputStream());
                    mavlinkConnection = connection;

                    // The link is reported up as soon as the MAVLink connection exists, before
                    // video starts and before any packet is read.
                    postConnectStatus(true);

                    // Video is started only when uartVideo.isRunning() reports false.
                    if (!uartVideo.isRunning()) {
                        uartVideo.open(usbDevice);
                        configureEndpoints();
                    }

                    // Reads on this executor thread until the port closes, as the Bluetooth packet mode does.
                    try {
                        MavlinkMessage packet;
                        // next() blocks on this thread. Packets read while ConnectionState is not
                        // 0 are discarded, and the loop ends when next() returns null or the port
                        // throws.
                        while ((packet = connection.next()) != null) {
                            if (ConnectionState.getState() == 0) {
                                ConnectionEventBus.getInstance().getUavCallback().dispatchMessage(0, packet);
                            }
                        }
                    } catch (IOException e) {
                        Logger.w(LOG_TAG, "serial port closed:", e.getMessage());
                    }
                } else {
                    // The failure broadcast differs for the CDCSerialDevice port type.
                    if (serialPort instanceof CDCSerialDevice) {
                        context.sendBroadcast(new Intent("com.caldarel.uav.ACTION_CDC_DRIVER_NOT_WORKING"));
                    } else {
                        context.sendBroadcast(new Intent("com.caldarel.uav.ACTION_USB_DEVICE_NOT_WORKING"));
                    }
                    // The port that failed to open is dropped, so the next grant makes one on its connection.
                    serialPort = null;
                }
            } else {
                // When createUsbSerialDevice() yields no port, the device list is refreshed instead.
                updateDeviceList(usbManager);
            }
        }
    }

    public void destroy() {
        // Unregistering under receiverLock keeps it from overlapping a status post; Android throws
        // if the receiver was never registered or was already removed, so this must follow
        // initialize() once.
        synchronized (receiverLock) {
            context.unregisterReceiver(usbReceiver);
        }
        if (listener != null) {
            listener = null;
        }
        // The singleton itself stays, so a later initialize() registers the receiver again and
        // starts a new search.
        releaseResources();
    }
}
