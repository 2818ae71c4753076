// Stand-in for BluetoothKit's client (not served by a registry): search, LE connect and the
// state, bond and connect-status listeners, over android.bluetooth, in the Context that
// BluetoothContext holds. A registered device's status also follows its ACL link and the adapter.
package com.inuker.bluetooth.library;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.receiver.listener.BluetoothBondListener;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("MissingPermission")
public class BluetoothClient {
    public static final int STATUS_CONNECTED = 16;
    public static final int STATUS_DISCONNECTED = 32;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, List<BleConnectStatusListener>> statusListeners = new HashMap<>();

    private SearchResponse searchResponse;
    private List<int[]> searchTasks;
    private Runnable taskEnd;
    private Context searchContext;
    private Context linkContext;

    private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            found(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            found(result.getDevice());
        }
    };

    /**
     * The device's ACL link coming up (16) or going (32), and the adapter switching off (32 for
     * every registered device).
     */
    private final BroadcastReceiver linkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                    for (String mac : new ArrayList<>(statusListeners.keySet())) {
                        notifyStatus(mac, STATUS_DISCONNECTED);
                    }
                }
                return;
            }
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            notifyStatus(device.getAddress(), BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())
                    ? STATUS_CONNECTED : STATUS_DISCONNECTED);
        }
    };

    public BluetoothClient(Context context) {
        BluetoothContext.set(context);
    }

    private static Context context() {
        return BluetoothContext.get();
    }

    private static BluetoothAdapter adapter() {
        return ((BluetoothManager) context().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private void found(BluetoothDevice device) {
        SearchResponse response = searchResponse;
        if (response != null && device != null) {
            // The result carries only the device, unlike BluetoothKit, whose SearchResult also
            // carries the advertisement's RSSI and scan record, so any reader of those fields gets
            // nothing from this stub.
            handler.post(() -> response.onDeviceFounded(new SearchResult(device)));
        }
    }

    public void search(SearchRequest request, SearchResponse response) {
        stopSearch();
        searchResponse = response;
        searchTasks = new ArrayList<>(request.tasks);
        searchContext = context();
        searchContext.registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        response.onSearchStarted();
        nextTask();
    }

    private void nextTask() {
        if (searchTasks.isEmpty()) {
            SearchResponse response = finishSearch();
            if (response != null) {
                response.onSearchStopped();
            }
            return;
        }
        int[] task = searchTasks.remove(0);
        BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
        if (task[0] == 1 && scanner != null) {
            scanner.startScan(scanCallback);
        } else if (task[0] == 0) {
            adapter().startDiscovery();
        }
        taskEnd = () -> {
            endTask(task[0]);
            nextTask();
        };
        handler.postDelayed(taskEnd, task[1]);
    }

    private void endTask(int type) {
        BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
        if (type == 1 && scanner != null) {
            scanner.stopScan(scanCallback);
        } else if (type == 0) {
            adapter().cancelDiscovery();
        }
    }

    private SearchResponse finishSearch() {
        SearchResponse response = searchResponse;
        if (response != null) {
            searchContext.unregisterReceiver(foundReceiver);
        }
        searchResponse = null;
        handler.removeCallbacks(taskEnd);
        return response;
    }

    public void stopSearch() {
        SearchResponse response = finishSearch();
        if (response != null) {
            endTask(0);
            endTask(1);
            response.onSearchCanceled();
        }
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        if (linkContext != context()) {
            linkContext = context();
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            linkContext.registerReceiver(linkReceiver, filter);
        }
        List<BleConnectStatusListener> listeners = statusListeners.get(mac);
        if (listeners == null) {
            listeners = new ArrayList<>();
            statusListeners.put(mac, listeners);
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void notifyStatus(String mac, int status) {
        List<BleConnectStatusListener> listeners = statusListeners.get(mac);
        if (listeners != null) {
            for (BleConnectStatusListener listener : new ArrayList<>(listeners)) {
                listener.onConnectStatusChanged(mac, status);
            }
        }
    }

    /**
     * Each call registers one more receiver on the application Context, and nothing here ever
     * removes it. BluetoothKit pairs this method with unregisterBluetoothStateListener, and the
     * bond and connect-status listeners with their own unregister calls; this stub has none of
     * them, so a listener keeps being called for as long as the Context lives.
     */
    public void registerBluetoothStateListener(BluetoothStateListener listener) {
        context().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                    listener.onBluetoothStateChanged(state == BluetoothAdapter.STATE_ON);
                }
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void registerBluetoothBondListener(BluetoothBondListener listener) {
        context().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                listener.onBondStateChanged(device.getAddress(),
                        intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE));
            }
        }, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
    }

    /**
     * Connects over GATT and discovers the services, each step retried and timed out as the
     * options say. The response gets 0 and the profile, or -1 once the retries are used up.
     */
    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        new GattConnection(mac, options, response).attempt();
    }

    public void closeBluetooth() {
        adapter().disable();
    }

    /**
     * Each connect call builds its own GattConnection and its own GATT client, even for an address
     * that is already connected. After a success the client is left open, and the stub offers no
     * disconnect. BluetoothKit instead keeps one connection per address and closes it through
     * disconnect(mac).
     */
    private class GattConnection extends BluetoothGattCallback {
        private final String mac;
        private final BleConnectOptions options;
        private final BleConnectResponse response;
        private int connectTries;
        private int discoverTries;
        private BluetoothGatt gatt;
        private boolean done;
        private final Runnable connectTimeout = () -> retryConnect();
        private final Runnable discoverTimeout = () -> retryDiscover();

        GattConnection(String mac, BleConnectOptions options, BleConnectResponse response) {
            this.mac = mac;
            this.options = options;
            this.response = response;
        }

        void attempt() {
            gatt = adapter().getRemoteDevice(mac).connectGatt(context(), false, this);
            handler.postDelayed(connectTimeout, options.connectTimeout);
        }

        private void retryConnect() {
            if (gatt != null) {
                gatt.close();
            }
            if (connectTries++ < options.connectRetry) {
                attempt();
            } else {
                finish(-1, null);
            }
        }

        private void retryDiscover() {
            if (discoverTries++ <= options.serviceDiscoverRetry && gatt.discoverServices()) {
                handler.postDelayed(discoverTimeout, options.serviceDiscoverTimeout);
            } else {
                finish(-1, null);
            }
        }

        private void finish(int code, BleGattProfile profile) {
            if (!done) {
                done = true;
                response.onResponse(code, profile);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            handler.post(() -> {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    handler.removeCallbacks(connectTimeout);
                    notifyStatus(mac, STATUS_CONNECTED);
                    discoverTries = 0;
                    retryDiscover();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    notifyStatus(mac, STATUS_DISCONNECTED);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            handler.post(() -> {
                handler.removeCallbacks(discoverTimeout);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // The profile built here keeps only the services' UUID strings. BluetoothKit's
                    // BleGattProfile also lists each service's characteristics, so code that walks
                    // them finds nothing in this stub.
                    finish(0, new BleGattProfile(gatt.getServices()));
                } else {
                    retryDiscover();
                }
            });
        }
    }
}
