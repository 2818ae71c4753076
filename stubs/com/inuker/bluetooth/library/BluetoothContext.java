// Stand-in for BluetoothKit (not served by a registry): the Context the Bluetooth client works in.
package com.inuker.bluetooth.library;

import android.content.Context;

public class BluetoothContext {
    private static Context context;

    public static void set(Context context) {
        BluetoothContext.context = context.getApplicationContext();
    }

    public static Context get() {
        return context;
    }
}
