/*
 * Opens a USB serial device, wraps it in a UartVideoLink and runs a receive thread that polls the
 * link without pause until a poll throws. The receiver registers itself as the link's packet
 * listener and passes each NAL unit and each reply on to its VideoListener. The control methods
 * delegate to the link once one is attached and do nothing before that.
 */
package com.galbedex.fpvlibrary.uartvideo;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Process;
import android.util.Log;

import lib.serial.usb.driver.core.SerialPort;
import lib.serial.usb.driver.core.SerialPortProber;

public class UsbVideoReceiver implements UartVideoLink.PacketListener {
    private final Context context;
    private UartVideoLink client = null;
    /**
     * Identifies the current receive loop; a thread keeps polling only while it is this one.
     */
    private volatile ReceiveThread receiverThread;

    public enum VideoSize {
        Size_320x240,
        Size_640x480,
        Size_640x480_900k,
        Size_1280x720_1500k
    }

    public interface VideoListener {
        void onNalUnit(byte[] nalUnit);

        void onCommandReply(byte[] reply);

        void onStatusReply(byte[] reply);

        void onInfoReply(byte[] reply);
    }

    private VideoListener listener;

    public UsbVideoReceiver(Context context) {
        this.context = context;
    }

    /**
     * Set when a link is attached and cleared by the receive thread when a poll throws; isRunning
     * reports it.
     */
    private volatile boolean running = false;

    private synchronized void attachClient(UartVideoLink client) {
        this.client = client;
        if (this.client != null) {
            // The listener is registered before the thread starts, so the first replies already
            // reach this receiver, and start makes client visible to the new thread.
            this.client.setListener(this);
            running = true;
            receiverThread = new ReceiveThread();
            receiverThread.start();
        }
    }

    public void setListener(VideoListener listener) {
        this.listener = listener;
    }

    public void setVideoSize(VideoSize size) {
        if (client != null) {
            client.setVideoSize(size);
        }
    }

    @Override
    public void onNalUnit(byte[] nalUnit) {
        if (listener != null) {
            listener.onNalUnit(nalUnit);
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Any failure while opening or configuring closes the port it got, returns false and starts no
     * receive thread. That includes a null port from the prober.
     */
    public synchronized boolean open(UsbDevice device) {
        SerialPort connection = SerialPortProber.getPort((UsbManager) context.getSystemService(Context.USB_SERVICE), device);
        try {
            connection.open();
            // Configures the port with (int) 4e6, that is 4000000, followed by 8, 1 and 0.
            connection.setParameters((int) 4e6, 8, 1, 0);
            UartVideoLink client = new UartVideoLink(connection);
            attachClient(client);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            if (connection != null) {
                connection.close();
            }
            return false;
        }
    }

    public void switchStream() {
        if (client != null) {
            client.switchStream();
        }
    }

    @Override
    public void onCommandReply(byte[] reply) {
        if (listener != null) {
            listener.onCommandReply(reply);
        }
    }

    public void toggleVideo() {
        if (client != null) {
            client.toggleVideo();
        }
    }

    @Override
    public void onStatusReply(byte[] reply) {
        if (listener != null) {
            listener.onStatusReply(reply);
        }
    }

    public void toggleLed() {
        if (client != null) {
            client.toggleLed();
        }
    }

    @Override
    public void onInfoReply(byte[] reply) {
        if (listener != null) {
            listener.onInfoReply(reply);
        }
    }

    public void send(byte[] cmd) {
        if (client != null) {
            // Raw bytes go out as type 0xA3 control packets, unlike the AT text commands above,
            // which use 0xA5.
            client.sendControl(cmd);
        }
    }

    private class ReceiveThread extends Thread {
        @Override
        public void run() {
            // Polls back to back at urgent-audio priority; pollPacket paces each pass with its 20
            // ms read timeout and idle sleep.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            // A single pollPacket exception clears running and ends this thread. Only another
            // attachClient starts a new one, and this one then ends as it is no longer the current.
            while (receiverThread == this && !isInterrupted() && running) {
                try {
                    client.pollPacket();
                } catch (Exception e) {
                    e.printStackTrace();
                    running = false;
                }
            }
            Log.i("Thread", "Exit!!!");
        }
    }
}
