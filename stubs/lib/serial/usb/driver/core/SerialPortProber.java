// Stand-in for the USB serial driver library's prober (lib.serial.usb.driver.core, not served):
// finds the interface with a bulk IN and a bulk OUT endpoint and opens the device.
package lib.serial.usb.driver.core;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

public class SerialPortProber {

    /**
     * Null when the device has no bulk IN/OUT pair or cannot be opened.
     */
    public static SerialPort getPort(UsbManager manager, UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface dataInterface = device.getInterface(i);
            UsbEndpoint readEndpoint = null, writeEndpoint = null;
            for (int e = 0; e < dataInterface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = dataInterface.getEndpoint(e);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    readEndpoint = endpoint;
                } else {
                    writeEndpoint = endpoint;
                }
            }
            if (readEndpoint != null && writeEndpoint != null) {
                UsbDeviceConnection connection = manager.openDevice(device);
                return connection == null ? null : new SerialPort(connection, dataInterface, readEndpoint, writeEndpoint);
            }
        }
        return null;
    }
}
