/*
 * Carries one message and its target uploader to the logging executor. run formats the line and
 * appends it through send.
 */
package logging.upload;

/**
 * 描述 Log 发送的线程类
 */
public final class LogDispatchTask implements Runnable {
    private final String message;
    private final FileUploader callback;

    public LogDispatchTask(String message, FileUploader callback) {
        this.message = message;
        this.callback = callback;
    }

    public final void run() {
        this.callback.send(AsyncLogger.formatLine(this.message));
    }
}
