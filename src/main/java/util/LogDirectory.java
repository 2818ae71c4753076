package util;

import android.os.Environment;

import java.io.File;

/**
 * The app's log directory on external storage (UsbLog/log/app), made once storage may be written.
 */
public class LogDirectory {
    private static final LogDirectory INSTANCE = new LogDirectory();

    public static LogDirectory getInstance() {
        return INSTANCE;
    }

    public void init() {
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "UsbLog" + File.separator + "log"
                + File.separator + "app");
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.w("LogDirectory", "cannot create", dir);
        }
    }
}
