// Stand-in for libaums' mass-storage device (not served by a registry): lists the attached USB
// devices that have a mass-storage (SCSI, bulk-only) interface.
package com.github.mjdev.libaums;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class UsbMassStorageDevice {
    public static UsbMassStorageDevice[] getMassStorageDevices(Context context, UsbManager usbManager) {
        List<UsbMassStorageDevice> devices = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface usbInterface = device.getInterface(i);
                if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_MASS_STORAGE
                        && usbInterface.getInterfaceSubclass() == 6 && usbInterface.getInterfaceProtocol() == 80) {
                    // This device keeps nothing; libaums keeps the UsbDevice and interface, and
                    // also needs bulk in and out endpoints.
                    devices.add(new UsbMassStorageDevice());
                    break;
                }
            }
        }
        return devices.toArray(new UsbMassStorageDevice[0]);
    }
}
