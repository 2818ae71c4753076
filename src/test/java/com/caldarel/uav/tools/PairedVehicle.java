/*
 * Makes the vehicle known to the shadowed Bluetooth stack in both ways the app may look for it, as
 * a bonded device and as a BLE scan result. It also gives the test access to the socket the app
 * opened to that device.
 */
package com.caldarel.uav.tools;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import java.io.IOException;
import java.util.Set;
import java.util.UUID;

/** The vehicle as the phone's Bluetooth (switched on) knows it: SYD-UAV, paired, and found by a scan. */
public final class PairedVehicle {

    private PairedVehicle() {
    }

    public static BluetoothDevice inRange(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Switched on first, because Android hands out a LE scanner only while Bluetooth is on.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("SYD-UAV");
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_DUAL);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // Replaces the whole bonded set, so this vehicle is the only paired device.
        shadowOf(adapter).setBondedDevices(Set.of(device));
        // A scan result with no scan record and a strong RSSI of -40 dBm, so a scan started by the
        // app reports the device.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -40, 0));
        return device;
    }

    /** The serial-port (SPP) socket to the device: the one the app opened, as Robolectric keeps it. */
    public static BluetoothSocket socket(BluetoothDevice device) throws IOException {
        return device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }
}
