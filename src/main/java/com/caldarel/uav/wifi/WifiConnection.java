/*
 * Keeps one TCP link to a device over Wi-Fi and exchanges MAVLink frames on it through a
 * dialect-built MavlinkConnection. connect opens the socket, wraps its streams, reports status on
 * the connection event bus, then blocks reading messages and forwarding them until the stream ends
 * or fails, so it must not run on the UI thread. sendMessage writes through the same socket and
 * MavlinkConnection, which the singleton shares across all methods, so it can only deliver after
 * connect has set them up. showConfigDialog saves the IP and port under the same preference keys
 * it reads as defaults; isWifiConnected and pingDevice are separate reachability checks.
 */
package com.caldarel.uav.wifi;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import util.Logger;
import io.dronefleet.mavlink.MavlinkConnection;
import io.dronefleet.mavlink.MavlinkMessage;
import protocol.message.BluetoothPayload;
import protocol.message.SydDialect;

import com.caldarel.uav.R;
import com.caldarel.uav.SydApplication;
import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.bus.MessageSender;
import com.caldarel.uav.util.prefs.AppPreferences;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.support.AppUtils;
import com.caldarel.uav.support.ScreenUtils;
import com.caldarel.ui.SydEditText;
import com.caldarel.ui.dialog.BaseDialog;
import com.caldarel.ui.click.ThrottledClickListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class WifiConnection {
    /**
     * Guards only the lazy creation in getInstance; the instance's fields are read and written
     * without it.
     */
    private static final Object lock = new Object();
    private static WifiConnection instance;
    private ConnectionListener connectionListener;
    private MavlinkConnection mavlinkConnection;
    /**
     * Replaced on every connect and set to null by disconnect; sendMessage checks its state before
     * each write.
     */
    private Socket socket;

    public interface ConnectionListener {
        void onConnectResult(boolean result, String message);
    }

    private WifiConnection() {
    }

    /**
     * The first call creates the object and every later call returns that same one; holding the
     * lock means two threads racing on the first call still get a single instance.
     */
    public static WifiConnection getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new WifiConnection();
            }
            return instance;
        }
    }

    /**
     * Runs until the link ends: a connect timeout is reported to the listener and returns, any
     * other IOException during setup is thrown to the caller, and after setup the method stays in
     * the read loop.
     */
    public void connect(String ip, int port) throws IOException {
        // A still-connected earlier socket is closed first, so at most one link is open through
        // this object.
        if (socket != null && socket.isConnected()) {
            socket.close();
            socket = null;
        }

        try {
            socket = new Socket();
            // Reads that wait more than 3000 ms throw SocketTimeoutException, an IOException, so
            // three seconds without data can end the read loop below through its IOException
            // handler.
            socket.setSoTimeout(3000);//设置阻塞时间
            socket.setReuseAddress(true);//重用本地地址
            socket.setTcpNoDelay(true);//启用或者禁用TCP_NODELAY（启用或者禁用Nagle算法）
            socket.setKeepAlive(true);//启用SO_KEEPALIVE
            socket.setSoLinger(true, 20);//有(true or false)参数启用 SO_LINGER类型选项.当设置等于0，关闭TCP时.丢失任何无发送数据
            socket.setOOBInline(true);//紧急数据随普通数据一起接收
            socket.setReceiveBufferSize(64 * 1024 * 1024);//读取缓冲区
            socket.setSendBufferSize(64 * 1024 * 1024);//写入缓冲区

            /*
             * Socket.setPerformancePreferences（int connectionTime，int latency，int bandwidth）
             * 设置连接时间、延迟和带宽的相对重要性
             */
            socket.setPerformancePreferences(1, 1, 0);
            //新建Socket，连接指定IP地址的地址
            InetSocketAddress socketAddress = new InetSocketAddress(Inet4Address.getByName(ip), port);
            // A handshake slower than 3000 ms throws SocketTimeoutException, handled just below.
            socket.connect(socketAddress, 3000);
            //得到输入输出的数据流
            mavlinkConnection = SydDialect.create(socket.getInputStream(), socket.getOutputStream());
            // The status passed is the socket's own connected flag, read after connect has
            // returned.
            ConnectionEventBus.getInstance().getUavCallback().notifyConnectionStatus(2, socket.isConnected());
        } catch (SocketTimeoutException e) {
            Logger.e("WifiConnection", "init TimeoutException:", e.getMessage());
            if (connectionListener != null)
                connectionListener.onConnectResult(false, "连接超时");
            // Returns without throwing, so a timeout is visible to the caller only through the
            // listener and the log.
            return;
        }
        try {
            while (mavlinkConnection != null) {
                //接收到的Mavlink数据
                MavlinkMessage mavlinkMessage = mavlinkConnection.next();
                // A null message ends the loop quietly, with no status notification, unlike the
                // IOException path.
                if (mavlinkMessage == null) {
                    break;
                }
                // Messages read while the state is not 2 are dropped, but reading continues so the
                // stream keeps draining.
                if (ConnectionState.getState() == 2) {
                    ConnectionEventBus.getInstance().getUavCallback().dispatchMessage(0, mavlinkMessage);
                    // 透传的协议帧交给 MessageSender 的 wifi 分支解析
                    if (mavlinkMessage.getPayload() instanceof BluetoothPayload) {
                        // Only BluetoothPayload messages are unwrapped; their raw data bytes go on
                        // to MessageSender with the application context.
                        MessageSender.sendBytes(((BluetoothPayload) mavlinkMessage.getPayload()).getData(), SydApplication.getAppContext());
                    }
                }
            }
        } catch (IOException e) {
            Logger.e("WifiConnection", "mavlinkMessage() IOException:", e.getMessage());
            // The lost-link status and the follow-up dispatch are sent only if the state is still
            // 2 when the read fails.
            if (ConnectionState.getState() == 2) {
                ConnectionEventBus.getInstance().getUavCallback().notifyConnectionStatus(2, false);
                ConnectionEventBus.getInstance().getUavCallback().dispatchMessage(1, null);
            }
        }
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        // A socket that never connected is left as it is and keeps its reference.
        if (socket != null && socket.isConnected()) {
            try {
                socket.close();
            } catch (IOException e) {
                Logger.e("WifiConnection", e.getMessage());
            }
            socket = null;
        }
    }

    /**
     * 打开连接参数配置框
     * @param activity 显示对话框的Activity
     */
    public void showConfigDialog(Activity activity) {
        //获取到String配置参数
        String ip = AppPreferences.getString(SydApplication.getAppContext(), "sydIpKey", "192.168.1.222");
        // These defaults apply only until the save button stores values under the same keys.
        int port = AppPreferences.getInt(SydApplication.getAppContext(), "sydPortKey", 6666);
        //设置对话框中的控件
        View baseView = LayoutInflater.from(activity).inflate(R.layout.dialog_param_wifi, null);
        Button save = baseView.findViewById(R.id.syd_wifi_save);
        SydEditText sydIp = baseView.findViewById(R.id.syd_wifi_ip);
        SydEditText sydPort = baseView.findViewById(R.id.syd_wifi_port);
        sydIp.setText(ip);
        sydPort.setText(String.valueOf(port));
        //构建对话框
        BaseDialog.Builder builder = new BaseDialog.Builder(activity);
        //设置对话框的大小
        int[] wh = ScreenUtils.getScreenSize(activity);
        // The dialog takes half the screen width and three quarters of its height; for a 1920 by
        // 1080 screen that is 960 by 810.
        int width = (wh[0] / 2);
        int height = (wh[1] * 3) / 4;
        builder.setCustomView(baseView);
        builder.setCentered(true);
        builder.setSize(width, height);
        builder.setScaleAnimation();
        //设置对话框可见
        builder.show();
        //设置点击外部页面的Dialog消失
        builder.setCanceledOnTouchOutside(true);

        /*
        当用户点击保存按钮的时候，
        获取对话框上面的配置参数，并进行保存，
        如果用户没有输入参数，则显示无效提示
         */
        save.setOnClickListener(new ThrottledClickListener(v -> {
            Editable sydIpNew = sydIp.getText();
            Editable sydPortNew = sydPort.getText();
            // The dialog closes only after both fields are non-empty (the port a number) and have been saved.
            if (!TextUtils.isEmpty(sydIpNew) && !TextUtils.isEmpty(sydPortNew)) {
                int portNew;
                try {
                    // Text such as "abc", or a number too large for an int, throws here; the toast
                    // is shown and the dialog stays open with nothing saved.
                    portNew = Integer.parseInt(sydPortNew.toString());
                } catch (NumberFormatException e) {
                    AppUtils.showToast("请输入正确的IP和端口");
                    return;
                }
                AppPreferences.putString(SydApplication.getAppContext(), "sydIpKey", sydIpNew.toString());
                AppPreferences.putInt(SydApplication.getAppContext(), "sydPortKey", portNew);
                // Reached only after both values are written, so cancelling never loses a valid
                // entry.
                builder.cancel();
            } else {
                AppUtils.showToast("请输入正确的IP和端口");
            }
        }));
    }

    public void setConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    /**
     * Each failed precondition logs a warning and returns without throwing, so a caller cannot
     * tell a dropped message from a sent one.
     */
    public void sendMessage(Object data) throws IOException {
        if (socket == null) {
            Logger.w("WifiConnection", "sendMessage mSocket is null");
            return;
        } else if (!socket.isConnected()) {
            Logger.w("WifiConnection", "sendMessage mSocket is not connected");
            return;
        } else if (socket.isClosed()) {
            Logger.w("WifiConnection", "sendMessage mSocket is closed");
            return;
        }

        // Sending needs both the state value 2 and the wifiConnected flag; otherwise the data is
        // silently skipped after logging.
        int type = ConnectionState.getState();
        Logger.i("WifiConnection", "sendMessage() :", type, ", mIsConnect:",
                ConnectionState.wifiConnected);
        //如果Socket不为空，有数据连接的情况下才能发送数据
        if (type == 2 && ConnectionState.wifiConnected) {
            if (mavlinkConnection == null) {
                Logger.w("WifiConnection", "mMavlinkConnection is null");
                return;
            }

            // Writes the object through the MavlinkConnection built in connect, which owns the
            // socket's output stream.
            mavlinkConnection.send1(1, 0, data);
            Logger.i("WifiConnection", "send2() :", type, ", mIsConnect:",
                    ConnectionState.wifiConnected);
        }
    }

    /**
     * Uses the ConnectivityManager's Wi-Fi NetworkInfo and returns true only when its state is
     * CONNECTED; connecting or suspended states count as false.
     */
    public boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean flag = wifiNetworkInfo.getState() == NetworkInfo.State.CONNECTED;
        Logger.i("WifiConnection", "wifi connect-->" + flag);
        return flag;
    }

    /**
     * Runs the system ping command against a fixed address and treats exit status 0 as reachable;
     * the output is only logged, never parsed.
     */
    public boolean pingDevice() {
        String defaultIP = "192.168.1.108";
        int timeout = 1;
        Process process = null;
        BufferedReader br = null;
        boolean connected;
        String result = null;

        try {
            String ip = defaultIP;
            // ping -c 3 -w 100  中  ，-c 是指ping的次数 3是指ping 3次 ，-w 100  以秒为单位指定超时间隔，是指超时时间为100秒
            process = Runtime.getRuntime().exec("ping -c " + timeout + " -w " + timeout + " " + ip);
            //取得结果数据流
            InputStream input = process.getInputStream();
            //将输入流接入BufferedReader
            br = new BufferedReader(new InputStreamReader(input));
            //用来存取传回结果数据
            StringBuffer buffer = new StringBuffer();
            String line = null;
            // The output is drained before waitFor so the process cannot stall on a full output
            // pipe.
            while ((line = br.readLine()) != null) {
                buffer.append(line);
            }
            Log.i("TTT", "result content : " + buffer.toString());
            // Blocks until the ping process exits; an interrupt here lands in the
            // InterruptedException branch and yields false.
            int status = process.waitFor();
            if (status == 0) {
                result = "successful~";
                connected = true;
            } else {
                result = "failed~ cannot reach the IP address";
                connected = false;
            }
            Logger.i("WifiConnection", result);
        } catch (IOException e) {
            result = "failed~ IOException";
            connected = false;
        } catch (InterruptedException e) {
            result = "failed~ InterruptedException";
            connected = false;
        } finally {
            // Runs on every path, so the final result text is always logged, including after an
            // exception.
            Log.i("TTT", "result = " + result);
        }
        return connected;
    }
}
