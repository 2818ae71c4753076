/*
 * A singleton that, on init, creates the log directory if it is missing, points FileUploader at
 * the log file in that directory, and registers a new FileUploader as AsyncLogger's listener. init
 * must run once storage may be written.
 */
package util;

import android.os.Environment;

import java.io.File;

import logging.upload.AsyncLogger;
import logging.upload.FileUploader;

/**
 * The app's log directory on external storage (UsbLog/log/app), made once storage may be written; its log file
 * there (syd_app_log.log), which AsyncLogger's FileUploader appends the app's log lines to, is the one the settings'
 * upload sends.
 */
public class LogDirectory {
    private static final LogDirectory INSTANCE = new LogDirectory();

    public static LogDirectory getInstance() {
        return INSTANCE;
    }

    public void init() {
        File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "UsbLog" + File.separator + "log"
                + File.separator + "app");
        // mkdirs runs only when the directory is missing. A failure is only logged, and the upload
        // file is still set inside the missing directory.
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.w("LogDirectory", "cannot create", dir);
        }
        // The file is set before the listener is registered.
        FileUploader.setUploadFile(new File(dir, "syd_app_log.log"));
        AsyncLogger.setListener(new FileUploader());
    }
}
