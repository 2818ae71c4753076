// Stand-in for the UsbSerial library's CDC ACM device (JitPack only, not served here): a
// UsbSerialDevice whose device has a CDC communication interface.
package transport.protocol;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

/**
 * Adds nothing to UsbSerialDevice in this stub; the library's class holds its own CDC setup.
 */
public class CDCSerialDevice extends UsbSerialDevice {
    public CDCSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        super(device, connection);
    }
}
