/*
 * Writes debug messages to Android logcat and, when an uploader is registered, also appends them
 * to that uploader's file on a background thread. debug logs to logcat straight away, then
 * dispatch checks the level and submits a LogDispatchTask. That task calls formatLine and then
 * FileUploader.send on the executor's single thread, so file lines keep the order in which debug
 * was called. All state is static and shared across the process. Messages logged before
 * setListener reach logcat only.
 */
package logging.upload;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncLogger {

    /**
     * The numbers equal the android.util.Log priority constants, and dispatch compares them to
     * filter messages.
     */
    public enum LogLevel {
        VERBOSE(2),
        DEBUG(3),
        INFO(4),
        WARN(5),
        ERROR(6),
        ASSERT(7);


        private int value;

        private LogLevel(int value) {
            this.value = value;
        }

        //在enum中使用非public定义的构造函数的时候，会认定是private修饰的句柄。

        public int getValue() {
            return value;
        }
    }


    // 日志目录路径（计算后未使用）
    static {
        String logDir = Environment.getExternalStorageDirectory() + File.separator + "UsbLog" + File.separator + "log"
                + File.separator;
        String appDir = "app" + File.separator;
    }

    /**
     * LogDispatchTask calls formatLine on the single executor thread, so format calls made through
     * that path never overlap.
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * One worker thread runs the tasks one at a time in the order they were submitted.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * When false, messages go neither to logcat nor to the file.
     */
    private static boolean enabled = true;

    private static LogLevel minLevel = LogLevel.DEBUG;

    /**
     * While this is null, dispatch skips the file write.
     */
    private static FileUploader listener;

    /**
     * The same tag is used for logcat and for the text of each file line.
     */
    public static String tag = "lz";

    public static void setListener(FileUploader fileUploader) {
        listener = fileUploader;
    }

    public static void debug(String message) {
        if (enabled) {
            Log.d(tag, message);
            dispatch(message, LogLevel.DEBUG, listener);
        }
    }


    private static void dispatch(String message, LogLevel level, FileUploader callback) {
        // DEBUG (3) against the minimum DEBUG (3) passes, while VERBOSE (2) would be dropped.
        if (level.getValue() >= minLevel.getValue() && callback != null) {
            // The callback is captured now, so a later setListener does not redirect tasks already
            // queued.
            executor.execute(new LogDispatchTask(message, callback));

        }

    }

    //格式化Log消息

    static String formatLine(String message) {
        int pid = Process.myPid();
        // The timestamp is taken when the task runs, not when debug was called, and the line ends
        // with a newline so appended entries stay one per line.
        return String.format(Locale.getDefault(), "%s pid=%d %s: %s\n", timeFormat.format(new Date(System.currentTimeMillis())), pid, tag, message);
    }

}
