/*
 * Finds a nearby Bluetooth device, connects to it and moves data over the link. showDeviceDialog
 * clears old results, starts a scan whose finds fill a list in a dialog, and a tap on an item
 * registers listeners and connects by device type. BLE devices go through the client library's own
 * connect, while classic and dual-mode devices get a ConnectRunnable on the task executor that
 * opens an RFCOMM socket. In socket mode the socket is handed to an InputReaderThread that
 * forwards raw bytes, and in packet mode incoming bytes are parsed as MAVLink messages and
 * dispatched on ConnectionEventBus. The link, the reader thread and the mode flags live in static
 * fields that the singleton, the reader thread and the runnable all share.
 */
package com.caldarel.uav.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import io.dronefleet.mavlink.MavlinkConnection;
import io.dronefleet.mavlink.MavlinkMessage;
import protocol.message.BluetoothPayload;
import protocol.message.SydDialect;

import com.google.gson.Gson;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.receiver.listener.BluetoothBondListener;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.caldarel.provider.javastruct.SydBluetoothMessageBean;
import com.caldarel.uav.R;
import com.caldarel.uav.SydApplication;
import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.bus.MessageSender;
import com.caldarel.uav.concurrent.TaskExecutor;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.support.ScreenUtils;
import com.caldarel.uav.ui.map.ui.dialog.adapter.BluetoothDeviceAdapter;
import com.caldarel.uav.usb.UsbConnectionManager;
import com.caldarel.ui.SydProgressBar;
import com.caldarel.ui.SydRecyclerView;
import com.caldarel.ui.dialog.BaseDialog;

import util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 蓝牙连接类
 */
public class BluetoothClientManager {

    /**
     * Created lazily in getInstance under the lock object; the private constructor leaves
     * getInstance as the only way to get one.
     */
    private static BluetoothClientManager instance;

    /**
     * Set only by withContext, so it stays null until that is called; the reader thread passes it
     * to MessageSender.sendBytes when it forwards bytes.
     */
    private static Context appContext;

    /**
     * 蓝牙连接对象
     */
    private static BluetoothClient bluetoothClient;

    /**
     * 调用加锁
     */
    private static final Object lock = new Object();

    /**
     * 搜索对话框
     */
    private BaseDialog.Builder dialog;

    /**
     * 设备适配器
     */
    private BluetoothDeviceAdapter deviceAdapter;

    /**
     * 设备列表
     */
    private List<SearchResult> devices = new ArrayList<>();

    /**
     * 进度条
     */
    private static SydProgressBar progressBar;

    /**
     * True selects raw byte forwarding; false selects MAVLink packet handling. setSocketMode
     * changes it, and the reader thread, connectSocket and both send methods read it on every
     * call.
     */
    private static boolean socketMode = true;

    /**
     * Address of the most recently chosen device, taken from the search result just before connect
     * registers its status listener.
     */
    private String selectedAddress;

    private BluetoothClientManager() {}

    /**
     * 单例获取
     */
    public static BluetoothClientManager getInstance() {
        // Holding the lock makes the null check and the creation one step, so two threads calling
        // at once for the first time still share a single instance.
        synchronized (lock) {
            if (instance == null) {
                instance = new BluetoothClientManager();
            }
            return instance;
        }
    }

    /**
     * 设置系统context
     */
    public BluetoothClientManager withContext(Context context) {
        // Stored in a static field, so it applies to every caller of the singleton and to the
        // reader thread, not just to this call.
        appContext = context;
        return this;
    }

    /**
     * 初始化
     */
    private static BluetoothClient getBluetoothClient() {
        // Double-checked creation: once the client exists, the outer check skips the class
        // monitor. The client is built from the application context, not from the context given to
        // withContext.
        if (bluetoothClient == null) {
            synchronized (BluetoothClientManager.class) {
                if (bluetoothClient == null) {
                    bluetoothClient = new BluetoothClient(SydApplication.getAppContext());
                }
            }
        }
        return bluetoothClient;
    }

    /**
     * 蓝牙开关状态监听回调
     */
    private final BluetoothStateListener stateListener = new BluetoothStateListener() {
        @Override
        public void onBluetoothStateChanged(boolean enabled) {
            Logger.i("SydBluetoothClientManager", "onBluetoothStateChanged", enabled);
        }
    };

    /**
     * 蓝牙连接状态监听回调
     */
    private final BleConnectStatusListener connectStatusListener = new BleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String mac, int status) {
            int deviceConnected = 1;
            // Only two status values change the reported state: 16 is reported as connected and 32
            // as disconnected, both with device kind 1, the same kind the classic socket path
            // reports. Any other value is only logged.
            if (status == 16) {
                ConnectionEventBus.getInstance().getUavCallback().notifyConnectionStatus(deviceConnected, true);
            } else if (status == 32) {
                ConnectionEventBus.getInstance().getUavCallback().notifyConnectionStatus(deviceConnected, false);
            }

            Logger.i("SydBluetoothClientManager", "onConnectStatusChanged", mac, status);
        }
    };

    /**
     * 蓝牙配对状态监听回调
     */
    private final BluetoothBondListener bondListener = new BluetoothBondListener() {
        @Override
        public void onBondStateChanged(String mac, int bondState) {
            Logger.i("SydBluetoothClientManager", "onBondStateChanged", mac, bondState);
        }
    };

    /**
     * 开始搜索
     */
    public void startSearch() {
        SearchRequest.Builder requestBuilder = new SearchRequest.Builder();
        // The three passes run in order, giving about 16 s of scanning in all (3 × 3 s + 5 s + 2
        // s) unless stopSearch ends it early.
        requestBuilder.searchBluetoothLeDevice(3000, 3);  // 先扫BLE设备3次，每次3s
        requestBuilder.searchBluetoothClassicDevice(5000);     // 再扫经典蓝牙5s
        requestBuilder.searchBluetoothLeDevice(2000);     // 再扫BLE设备2s
        SearchRequest searchRequest = requestBuilder.build();

        // Uses the field directly, so getBluetoothClient must already have run; showDeviceDialog
        // calls it just before startSearch.
        bluetoothClient.search(searchRequest, new SearchResponse() {
            @Override
            public void onSearchCanceled() {
                Logger.i("SydBluetoothClientManager", "onSearchCanceled");
            }

            @Override
            public void onDeviceFounded(SearchResult device) {

                // Results are kept only while a dialog adapter exists. Repeats (by equals), and
                // devices whose getName() is empty or the literal text "NULL", are skipped. The adapter
                // is handed the same list each time.
                if (deviceAdapter != null && !devices.contains(device) &&
                        !TextUtils.isEmpty(device.getName()) && !device.getName().equals("NULL")) {
                    Logger.i("SydBluetoothClientManager", device.getName());
                    devices.add(device);
                    deviceAdapter.setItems(devices);
                }
            }

            @Override
            public void onSearchStopped() {
                Logger.i("SydBluetoothClientManager", "onSearchStopped");
            }


            @Override
            public void onSearchStarted() {
                Logger.i("SydBluetoothClientManager", "onSearchStarted");
            }
        });
    }

    /**
     * True only when a device has been picked and the raw reader thread is running. The socket is
     * not checked here, and packet mode reads on the executor thread instead of readThread, so
     * that mode never satisfies this test.
     */
    public boolean isConnected(){
        if (selectedDevice!=null&&readThread!=null&&readThread.isAlive()){
            return true;
        }
        return false;
    }

    /**
     * 停止搜索
     */
    public void stopSearch() {
        // Does nothing if the client was never created, so it can be called before any dialog has
        // been shown.
        if (bluetoothClient != null) {
            bluetoothClient.stopSearch();
        }
    }

    /**
     * 显示设备列表
     */
    public void showDeviceDialog(Activity activity) {
        // The same list object is kept and only emptied, so results from an earlier scan do not
        // reappear in the new dialog.
        if (!devices.isEmpty()) devices.clear();
        // Must come before startSearch, which uses the client field without a null check.
        getBluetoothClient();
        startSearch();
        View rootView = LayoutInflater.from(activity).inflate(R.layout.recycle_bluetooth_dialog, null);
        // 初始化搜索进度条
        progressBar = rootView.findViewById(R.id.syd_spb_bluetooth);
        // 初始化设备列表
        SydRecyclerView srv = rootView.findViewById(R.id.syd_rlv_bluetooth);
        // The adapter gets the same list that onDeviceFounded appends to, so the list tapped by
        // position is the one the dialog shows.
        deviceAdapter = new BluetoothDeviceAdapter(activity, R.layout.item_bluetooth_dialog, devices);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        // 添加分割线
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        srv.addItemDecoration(dividerItemDecoration);
        srv.setLayoutManager(linearLayoutManager);
        srv.setAdapter(deviceAdapter);

        // 初始化对话框
        dialog = new BaseDialog.Builder(activity);
        int[] size = ScreenUtils.getScreenSize(activity);
        // Integer arithmetic on the screen size: on a 1080 × 2340 screen the dialog is 1080 × 3 /
        // 4 = 810 wide and 2340 × 3 / 4 = 1755 high.
        int width = size[0] * 3 / 4;
        int height = size[1] * 3 / 4;
        dialog.setCustomView(rootView);
        dialog.setCentered(true);
        dialog.setSize(width, height);
        dialog.setScaleAnimation();
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        // 点击连接蓝牙
        deviceAdapter.setOnItemClickListener((position, view) -> {
            // 展示进度条
            progressBar.setVisibility(View.VISIBLE);
            // 停止搜索
            stopSearch();
            // 实际连接蓝牙操作
            selectedDevice = devices.get(position);
            // Both listeners are registered before connect, which adds the per-address status
            // listener; then the device type picks the connection path.
            registerBondListener();
            registerStateListener();
            selectedAddress = selectedDevice.getAddress();
            connect(selectedAddress);

            // BLE devices use the library connect; classic and dual-mode devices share the socket
            // path; any other type is only logged and nothing connects.
            if (selectedDevice.device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                connectDevice(selectedDevice.device);
            } else if (selectedDevice.device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                // The new runnable replaces the static one before it starts, and connect has
                // already closed the previous runnable's socket if it had one.
                connection = new ConnectRunnable(selectedDevice.device);
                TaskExecutor.getInstance().execute(connection);
                Logger.i("SydBluetoothClientManager", "经典蓝牙连接");
            } else if (selectedDevice.device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
                connection = new ConnectRunnable(selectedDevice.device);
                TaskExecutor.getInstance().execute(connection);
                Logger.i("SydBluetoothClientManager", "双模蓝牙连接");
            } else {
                Logger.w("SydBluetoothClientManager", "BluetoothDevice.UNKNOW_DEVICE");
            }
        });
    }

    /**
     * 取消对话框
     */
    public void dismissDialog() {
        // dialog is null until showDeviceDialog has run; the showing check means cancel is called
        // only on a visible dialog.
        if (dialog != null && dialog.getDialog().isShowing()) {
            dialog.cancel();
        }
    }

    /**
     * The runnable of the latest classic or dual-mode connection. Send methods write through its
     * socket, reset closes it, and the reader thread nulls its socket at end of stream, so callers
     * must check both the runnable and its socket.
     */
    private static ConnectRunnable connection;

    /**
     * 连接指定蓝牙. A classic link that is still open is closed first, so that it does not outlive
     * the connection that replaces it.
     */
    public void connect(String address) {
        // A close that throws is only printed; the status listener is still registered for the new
        // address.
        if (connection != null && connection.socket != null) {
            try {
                connection.socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Registration is per address, so each newly chosen device gets its own status callbacks;
        // with no client yet, nothing is registered.
        if (bluetoothClient != null) {
            bluetoothClient.registerConnectStatusListener(address, connectStatusListener);
        }
    }

    /**
     * 注册蓝牙开关监听回调
     */
    public void registerStateListener() {
        if (bluetoothClient != null) {
            bluetoothClient.registerBluetoothStateListener(stateListener);
        }
    }

    /**
     * 注册蓝牙配对监听回调
     */
    public void registerBondListener() {
        if (bluetoothClient != null) {
            bluetoothClient.registerBluetoothBondListener(bondListener);
        }
    }

    /**
     * Starts a BLE connection with up to 3 connect retries and a 20 s timeout, plus up to 3
     * service-discovery retries with a 10 s timeout. The result code and profile are only logged;
     * connection state reaches the event bus through the status listener that connect registered.
     */
    private void connectDevice(final BluetoothDevice device) {

        BleConnectOptions.Builder builder = new BleConnectOptions.Builder();
        builder.setConnectRetry(3);
        builder.setConnectTimeout(20000);
        builder.setServiceDiscoverRetry(3);
        builder.setServiceDiscoverTimeout(10000);

        BleConnectOptions options = builder.build();

        bluetoothClient.connect(device.getAddress(), options, (code, data) -> {
            if (data != null) {
                Logger.i("SydBluetoothClientManager", code, data.toString());
            } else {
                Logger.i("SydBluetoothClientManager", code, "profile is null");
            }

            if (code == 0) {
                Logger.i("SydBluetoothClientManager", code, "le bluetooth");
            } else {
                Logger.i("SydBluetoothClientManager", code, "经典 bluetooth");
            }

            Logger.i("SydBluetoothClientManager", code);
        });
    }

    /**
     * Checked at the top of every pass of the raw read loop; setSocketMode(false) sets it, which
     * ends that loop and stops connectSocket from starting a new reader.
     */
    static boolean stopReading = false;
    static boolean readerStarted;
    /**
     * At most one reader is referenced at a time; connectSocket reuses it while alive and reset
     * interrupts it and drops the reference.
     */
    private static InputReaderThread readThread;
    private static InputStream inputStream;
    private static MavlinkConnection mavlinkConnection;
    static List<MavlinkMessage> packets = new ArrayList<>();

    /**
     * Socket mode forwards raw bytes. The other mode reads packets through MavlinkConnection.
     * Leaving socket mode also stops the raw reader loop.
     */
    public void setSocketMode(boolean mode) {
        // For example, setSocketMode(false) gives socketMode false and stopReading true, and
        // setSocketMode(true) clears stopReading again so the next socket connection starts a
        // reader.
        socketMode = mode;
        stopReading = !mode;
    }

    /**
     * 读取经典蓝牙socket数据的线程
     */
    static class InputReaderThread extends Thread {
        private BluetoothSocket socket;

        public InputReaderThread(BluetoothSocket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            super.run();
            // Each pass checks stopReading and socketMode again, so a mode change made on another
            // thread takes effect on the next pass.
            readerStarted = true;
            try {
                while (!stopReading) {
                    // The stream is stored in the static field on every pass, so disconnect can
                    // close the stream this thread is reading.
                    inputStream = socket.getInputStream();
                    if (socketMode) {
                        // Reads only as many bytes as are already buffered, so the read below
                        // returns without waiting. With nothing buffered the loop goes straight to
                        // its next pass without the 10 ms pause.
                        int size = inputStream.available();
                        if (size == 0) continue;
                        byte[] bytes = new byte[size];
                        if (inputStream != null) {
                            int selectedResult = inputStream.read(bytes);
                            // A result of -1 means end of stream: the socket is closed, the link
                            // is reported down with device kind 1, and the shared runnable's
                            // socket is cleared so the send methods see no link; then the loop
                            // ends.
                            if (selectedResult == -1) {
                                if (socket != null) {
                                    socket.close();
                                    ConnectionEventBus.getInstance().getUavCallback().notifyConnectionStatus(1, false);
                                    connection.socket = null;
                                }
                                break;
                            }
                            // Bytes go to MessageSender only while dataForwarding is false;
                            // otherwise they are read and dropped.
                            if (!ConnectionState.dataForwarding) {
                                MessageSender.sendBytes(bytes, appContext);
                            }
                        }
                        // Pauses 10 ms after each non-empty read; an interrupt during this pause
                        // ends the thread through the catch below.
                        Thread.sleep(10);
                    } else {
                        // In packet mode the thread reads until next() returns null or throws, then
                        // ends for good instead of looping.
                        try {
                            // A fresh MAVLink connection is built over the socket's streams, and
                            // packets are dispatched only while the connection state is 1; any
                            // exception ends the read and the thread.
                            mavlinkConnection = SydDialect.create(socket.getInputStream(), socket.getOutputStream());
                            MavlinkMessage packet;
                            while ((packet = mavlinkConnection.next()) != null) {
                                if (ConnectionState.getState() == 1) {
                                    ConnectionEventBus.getInstance().getUavCallback().dispatchMessage(0, packet);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                }
            } catch (IOException | InterruptedException e) {
                // An I/O error or an interrupt ends the thread after logging; no disconnect is
                // reported from here.
                Logger.i("SydBluetoothClientManager", e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the shared runnable once into a local, so a connection replaced during the call does
     * not change which runnable is written to. With no runnable the message is dropped, and write
     * errors are logged, not thrown.
     */
    public void sendMessage(Object message) {
        ConnectRunnable current = connection;
        if (current != null) {
            try {
                current.writeMessage(message);
            } catch (IOException e) {
                Logger.e("SydBluetoothClientManager", e.getMessage());
            }
        }
    }

    /**
     * notifySendStart runs on every call, even when nothing is sent. In socket mode the Bluetooth
     * socket is used when connected, else USB when connected; a failed socket write returns false
     * without trying USB, and packet mode always returns false.
     */
    public boolean sendMessageBean(SydBluetoothMessageBean sydBluetoothMessageBean) {
        MessageSender.notifySendStart();
        if (socketMode) {
            if (connection != null && connection.socket != null && connection.socket.isConnected()) {
                OutputStream outputStream;
                try {
                    outputStream = connection.socket.getOutputStream();
                    outputStream.write(sydBluetoothMessageBean.getByte());
                    outputStream.flush();
                    return true;
                } catch (IOException e) {
                    Logger.i("SydBluetoothClientManager", e.getLocalizedMessage());
                    e.printStackTrace();
                }
                return false;
            }

            if (UsbConnectionManager.getInstance().isConnected()) {
                return UsbConnectionManager.getInstance().sendBluetoothMessage(sydBluetoothMessageBean);
            }
        }

        return false;
    }


    /**
     * In socket mode the sent counter goes up only after a write and flush that did not throw. In
     * packet mode the bytes are wrapped in a BluetoothPayload for MessageSender and false is
     * returned whatever happens to them.
     */
    public boolean sendBytes(byte[] buffer) {
        boolean result = false;
        if (socketMode) {
            if (connection != null && connection.socket != null && connection.socket.isConnected()) {
                try {
                    OutputStream outputStream = connection.socket.getOutputStream();
                    outputStream.write(buffer);
                    outputStream.flush();
                    increaseSentCount();
                    result = true;
                } catch (IOException e) {
                    Logger.i("SydBluetoothClientManager", e.getLocalizedMessage());
                    e.printStackTrace();
                }
                return result;
            } else {
                return false;
            }
        } else {
            BluetoothPayload.Builder payloadBuilder = BluetoothPayload.builder();
            payloadBuilder.data(buffer);
            MessageSender.send(payloadBuilder.build());
            return false;
        }
    }

    /**
     * One connection attempt to one device. Its socket field is read and cleared from outside by
     * the send methods, reset, connect and the reader thread, and its own mavlinkConnection is
     * used only by writeMessage.
     */
    private static class ConnectRunnable implements Runnable {
        private BluetoothSocket socket = null;

        private BluetoothDevice device;

        private MavlinkConnection mavlinkConnection;

        public ConnectRunnable(BluetoothDevice device) {
            this.device = device;
        }

        @Override
        public void run() {
            try {
                // connect blocks this executor thread until the socket links up or throws; the
                // service UUID is fixed.
                socket = device.createRfcommSocketToServiceRecord(
                        UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                socket.connect();
                Thread.sleep(500);

                if (socket != null) {
                    connectSocket();
                    // In socket mode connectSocket returns at once because reading happens on
                    // readThread; in packet mode this line runs only after the packet loop has
                    // ended.
                    ConnectionEventBus.getInstance().getUavCallback().notifyConnectionStatus(1, socket.isConnected());
                }
            } catch (Exception e) {
                // A failure is reported only if the socket object was created; if creating it
                // threw, no status is sent.
                if (socket != null) {
                    ConnectionEventBus.getInstance().getUavCallback().notifyConnectionStatus(1, socket.isConnected());
                    Logger.e("ClassicBluetooth", e.getMessage());
                }
            }
        }

        /**
         * Returns at once, with no status report, if the socket is not connected. In socket mode
         * it reports the state itself, so together with run a successful socket-mode link is
         * reported twice.
         */
        public void connectSocket() {
            try {
                if (socket != null) {
                    if (socket.isConnected()) {
                        Logger.i("ClassicBluetooth", "socketConnect-->" + (socketMode ? "success" : "failure"));
                    } else {
                        return;
                    }
                    if (!socketMode) {
                        try {
                            inputStream = socket.getInputStream();
                        } catch (IOException e1) {
                            Logger.i("ClassicBluetooth", "接受数据失败");
                            return;
                        }
                        // This instance's own mavlinkConnection is the one writeMessage uses.
                        // Writes therefore work only after a packet-mode connection has been made
                        // here. The read loop below blocks this executor thread until next() returns
                        // null.
                        mavlinkConnection = SydDialect.create(socket.getInputStream(), socket.getOutputStream());
                        MavlinkMessage packet;
                        while ((packet = this.mavlinkConnection.next()) != null) {
                            if (ConnectionState.getState() == 1) {
                                ConnectionEventBus.getInstance().getUavCallback().dispatchMessage(0, packet);
                            }
                        }
                    } else {
                        // When stopReading is set no reader is started; readerStarted is still
                        // marked.
                        if (!stopReading) {
                            // A reader thread that is still alive is reused; one that has ended
                            // (or none) is replaced by a new one on this socket.
                            if (readThread == null || !readThread.isAlive()) {
                                readThread = new InputReaderThread(socket);
                            }
                            if (!readThread.isAlive()) {
                                readThread.start();
                            }
                        } else {
                            readerStarted = true;
                        }
                    }
                    Logger.w("ClassicBluetooth", "getSourceData() Jump out message");
                }

                if (socket != null) {
                    ConnectionEventBus.getInstance().getUavCallback().notifyConnectionStatus(1, socket.isConnected());
                }
            } catch (IOException e) {
                Logger.e("ClassicBluetooth", e.getMessage());
                if (socket != null) {
                    // 读不到数据说明链路已断：先关闭 socket，上报的才是断开
                    try {
                        socket.close();
                    } catch (IOException closeFailure) {
                        Logger.e("ClassicBluetooth", closeFailure.getMessage());
                    }
                    ConnectionEventBus.getInstance().getUavCallback().notifyConnectionStatus(1,  socket.isConnected());
                }
            }
        }


        /**
         * Sends only while the connection state is 1 and bluetoothConnected is true; in any other
         * state the call returns silently, and without a packet-mode connection it only logs a
         * warning.
         */
        public void writeMessage(Object message) throws IOException {
            int state = ConnectionState.getState();
            Logger.i("ClassicBluetooth", "sendMessage() :", state, ", mIsConnect:", ConnectionState.bluetoothConnected);
            if (state == 1 && ConnectionState.bluetoothConnected) {
                if (this.mavlinkConnection == null) {
                    Logger.w("ClassicBluetooth", "Mavlink connection is false");
                    return;
                }
                this.mavlinkConnection.send1(1, 0, message);
                Logger.i("ClassicBluetooth", "send2() :", state, ", mIsConnect:", ConnectionState.bluetoothConnected);
            }
        }
    }

    /**
     * 获取选中的设备
     */
    private SearchResult selectedDevice = null;

    /**
     * Null until a device is tapped in the dialog, and null again after disconnect.
     */
    public SearchResult getSelectedDevice() {
        return selectedDevice;
    }

    /**
     * 关闭客户端
     */
    public void disconnect() {
        // The library's closeBluetooth is called, and the raw input stream is closed only in
        // socket mode; clearing selectedDevice makes isConnected false and leaves connectSelected
        // with nothing to connect to until a device is picked again.
        if (bluetoothClient != null) {
            bluetoothClient.closeBluetooth();
        }
        if (socketMode && inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        selectedDevice = null;
    }

    private int receivedCount = 0;
    private int sentCount = 0;

    /**
     * Each call sends the running total as JSON on the event bus; after the third call the text is
     * {"reciverPacketNum":3}. Only increaseSentCount is called from this class.
     */
    public void increaseReceivedCount() {
        receivedCount++;
        Map<String, Object> params = new HashMap<>();
        params.put("reciverPacketNum", receivedCount);

        Gson serializer = new Gson();
        String jsonString = serializer.toJson(params);
        ConnectionEventBus.getInstance().dispatchText(0, jsonString);
    }

    /**
     * Called by sendBytes after each socket write that did not throw, so the count is of buffers
     * written, not of packets inside them.
     */
    public void increaseSentCount() {
        sentCount++;
        Map<String, Object> params = new HashMap<>();
        params.put("sendPacketNum", sentCount);

        Gson serializer = new Gson();
        String jsonString = serializer.toJson(params);
        ConnectionEventBus.getInstance().dispatchText(0, jsonString);
    }

    /**
     * Zeroes both counters and sends both keys with 0 in a single JSON message, so a listener
     * clears both displays at once.
     */
    public void resetCounters() {
        sentCount = 0;
        receivedCount = 0;
        Map<String, Object> params = new HashMap<>();
        params.put("sendPacketNum", sentCount);
        params.put("reciverPacketNum", receivedCount);

        Gson serializer = new Gson();
        String jsonString = serializer.toJson(params);
        ConnectionEventBus.getInstance().dispatchText(0, jsonString);
    }

    /**
     * Tears down and reconnects. An open socket is closed and cleared, the reader thread is
     * interrupted and dropped, counters are zeroed, and then the selected device is connected
     * again by type. With no selected device only the teardown happens, and unlike connectSelected
     * no listeners are registered here.
     */
    public void reset() {
        if (connection != null && connection.socket != null && connection.socket.isConnected()) {
            try {
                connection.socket.close();
                connection.socket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // An interrupt that reaches the reader during its 10 ms sleep raises InterruptedException,
        // which ends its loop; dropping the reference lets connectSocket create a new reader.
        if (readThread != null && !readThread.isInterrupted()) {
            readThread.interrupt();
            readThread = null;
        }
        resetCounters();

        if (selectedDevice != null) {
            if (selectedDevice.device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                connectDevice(selectedDevice.device);
            } else if (selectedDevice.device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                connection = new ConnectRunnable(selectedDevice.device);
                TaskExecutor.getInstance().execute(connection);
                Logger.i("SydBluetoothClientManager", "经典蓝牙连接");
            } else if (selectedDevice.device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
                connection = new ConnectRunnable(selectedDevice.device);
                TaskExecutor.getInstance().execute(connection);
                Logger.i("SydBluetoothClientManager", "双模蓝牙连接");
            } else {
                Logger.w("SydBluetoothClientManager", "BluetoothDevice.UNKNOW_DEVICE");
            }
        }
    }


    /**
     * Repeats the tap handler's connection steps without the dialog, the progress bar or stopping
     * the search. selectedDevice is used without a null check, so a device must have been picked
     * and not cleared by disconnect.
     */
    public void connectSelected() {
        registerBondListener();
        registerStateListener();
        selectedAddress = selectedDevice.getAddress();
        connect(selectedAddress);

        if (selectedDevice.device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
            connectDevice(selectedDevice.device);
        } else if (selectedDevice.device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
            connection = new ConnectRunnable(selectedDevice.device);
            TaskExecutor.getInstance().execute(connection);
            Logger.i("SydBluetoothClientManager", "经典蓝牙连接");
        } else if (selectedDevice.device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
            connection = new ConnectRunnable(selectedDevice.device);
            TaskExecutor.getInstance().execute(connection);
            Logger.i("SydBluetoothClientManager", "双模蓝牙连接");
        } else {
            Logger.w("SydBluetoothClientManager", "BluetoothDevice.UNKNOW_DEVICE");
        }
    }

}
