/*
 * Static helpers that pick a random flower icon, read the installed app's version name, write info
 * logs, show short toasts from any thread, and test whether a USB device offers a mass-storage
 * interface with bulk transfer endpoints. The class holds no state, so its methods can be called
 * in any order. All logging uses the "Constraints" tag.
 */
package com.caldarel.uav.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.caldarel.uav.R;
import com.caldarel.uav.SydApplication;

import java.util.Random;

public class AppUtils {

    /**
     * nextInt(99) yields 0 to 98, so each icon covers 33 values (0–32, 33–65, 66–98) and is
     * equally likely.
     */
    public static int randomFlowerIcon() {
        Random random = new Random();
        int num = random.nextInt(99);

        int resId;

        if (num < 33) {
            resId = R.mipmap.icon_flower_1;
        } else if (num < 66) {
            resId = R.mipmap.icon_flower_2;
        } else {
            resId = R.mipmap.icon_flower_3;
        }

        return resId;
    }

    /**
     * Returns the version name of this app's own package, or the empty string if the lookup
     * throws.
     */
    public static String getAppVersion(Context context) {
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            Log.e("Constraints", e.getMessage());
        }
        return versionName;
    }

    public static void writeLog(String msg) {
        Log.i("Constraints", msg);
    }

    public static void showToast(String msg) {
        try {
            Toast.makeText(SydApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Reached when the first toast throws, e.g. on a thread without a Looper. The toast is
            // then shown from the main thread, and the caller goes on at once.
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(SydApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Returns true once any interface is mass-storage class with subclass 6 and protocol 80 and
     * holds both a bulk OUT and a bulk IN endpoint. A later interface that fails the test never
     * resets the result.
     */
    public static boolean isMassStorageDevice(UsbDevice device) {
        final int count = device.getInterfaceCount();
        boolean result = false;
        for (int i = 0; i < count; i++) {
            final UsbInterface intf = device.getInterface(i);
            Log.i("Constraints", "found usb interface: " + intf);
            if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_MASS_STORAGE
                    && intf.getInterfaceSubclass() == 6 // SCSI transparent
                    && intf.getInterfaceProtocol() == 80) { // Bulk only
                int ecount = intf.getEndpointCount();
                // An endpoint count other than 2 only logs a warning. The endpoints are still
                // scanned.
                if (ecount != 2)
                    Log.w("Constraints", "inteface endpoint count != 2");

                UsbEndpoint outEndpoint = null;
                UsbEndpoint inEndpoint = null;
                // Non-bulk endpoints are skipped, and if several bulk endpoints share a direction
                // the last one found is kept.
                for (int ii = 0; ii < ecount; ii++) {
                    final UsbEndpoint endpoint = intf.getEndpoint(ii);
                    Log.i("Constraints", "found usb endpoint: " + endpoint);
                    if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                            outEndpoint = endpoint;
                        } else {
                            inEndpoint = endpoint;
                        }
                    }
                }

                if (outEndpoint == null || inEndpoint == null) {
                    Log.e("Constraints", "Not all needed endpoints found!");
                } else {
                    result = true;
                }

            } else {
                Log.i("Constraints", "device interface not suitable!");
            }
        }
        return result;
    }
}
