// Stand-in for BluetoothKit (not served by a registry): the GATT services found on a connected LE device.
package com.inuker.bluetooth.library.model;

import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;

public class BleGattProfile {
    private final List<String> services = new ArrayList<>();

    public BleGattProfile(List<BluetoothGattService> gattServices) {
        for (BluetoothGattService service : gattServices) {
            services.add(service.getUuid().toString());
        }
    }

    @Override
    public String toString() {
        return "BleGattProfile" + services;
    }
}
