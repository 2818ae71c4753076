/*
 * Turns H.264 packets, or raw I420 frames given directly, into frames that are shown and recorded.
 * Each frame is copied into an unbounded queue, and a background thread drains it: it renders each
 * frame on the weakly held surface and passes it to the recorder while that is recording. The
 * constructor starts that thread at once. stopDecoding interrupts and joins the thread, clears the
 * queue, stops any recording and tears down the H.264 decoder off the caller's thread.
 */
package com.galbedex.fpvlibrary.uartvideo;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.Looper;

import app.media.muxer.VideoRecorder;

import com.shenyaocn.android.OpenH264.Decoder;

import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

public class VideoDecoder {


    /**
     * Held weakly so this object does not keep the view alive; reads and writes are guarded by
     * queueLock.
     */
    private WeakReference<GLHttpVideoSurface> surfaceRef;

    private DecodeThread decodeThread;

    private Decoder h264Decoder;

    /**
     * While set, the next enqueued frame is written to it as a JPEG, and the stream is then closed
     * and cleared.
     */
    private OutputStream recordStream = null;
    private VideoDecoder.RecordListener listener;
    private String recordPath = "";

    private class Frame {
        byte[] data;
        int width;
        int height;
    }

    /**
     * The queue's own monitor guards it and carries the wait/notify signal between producers and
     * the decoding thread.
     */
    private final Queue<VideoDecoder.Frame> frameQueue = new LinkedList<>();
    private final Object queueLock = new Object();
    /**
     * The last frame size seen; 0 means none yet, so the next frame will push its size to the
     * surface.
     */
    private int frameWidth = 0, frameHeight = 0;
    private VideoRecorder recorder;
    private Handler mainHandler;

    private class DecodeThread extends Thread {
        @Override
        public void run() {
            try {
                while (!isInterrupted()) {
                    long ts = System.currentTimeMillis();
                    VideoDecoder.Frame frame = null;
                    synchronized (frameQueue) {
                        while (frameQueue.size() == 0) {
                            // An interrupt during wait throws InterruptedException, which the
                            // outer catch turns into a normal end of run.
                            frameQueue.wait();
                            if (this.isInterrupted()) return;
                        }
                        frame = frameQueue.poll();
                    }
                    if (null != frame) {
                        // Rendering holds queueLock so setSurface cannot swap the surface in the
                        // middle of a frame.
                        synchronized (queueLock) {
                            if (null != surfaceRef) {
                                GLHttpVideoSurface glHttpVideoSurface = surfaceRef.get();
                                if (null != glHttpVideoSurface) {
                                    glHttpVideoSurface.renderFrame(frame.data, frame.width, frame.height);
                                }
                            }
                        }

                        if (recorder.isRecording()) {
                            recorder.encodeFrame(frame.data, frame.width, frame.height);
                        }

                    }
                    int fps;
                    int queueSize = frameQueue.size();
                    // Paces playback by the backlog: more than 3 queued frames gives 35 fps (28 ms
                    // each), fewer than 3 gives 15 fps (66 ms), and exactly 3 gives 25 fps (40
                    // ms).
                    if (queueSize > 3) fps = 35;
                    else if (queueSize < 3) fps = 15;
                    else fps = 25;
                    long elapsed = System.currentTimeMillis() - ts;
                    // Time spent on the frame is subtracted, e.g. 10 ms of work at 25 fps leaves a
                    // 30 ms sleep.
                    long delay = 1000 / fps - elapsed;
                    if (delay > 0) sleep(delay);
                }
            } catch (InterruptedException ignored) {
                // Ignore here!
            }
        }
    }

    public VideoDecoder() {
        recorder = new VideoRecorder();
        // Size and reset calls from the decoding thread are posted to the main looper through this
        // handler.
        mainHandler = new Handler(Looper.getMainLooper());
        startDecoding();
    }

    public void setSurface(GLHttpVideoSurface surface) {
        synchronized (queueLock) {
            if (null == surface) {
                surfaceRef = null;
            } else {
                surfaceRef = new WeakReference<>(surface);
                // A new surface gets the known frame size straight away rather than waiting for
                // the size to change.
                if (frameWidth * frameHeight > 0) {
                    surface.setVideoSize(frameWidth, frameHeight, mainHandler);
                }
            }
        }
    }

    public void decodeH264(byte[] data, int size) {
        // The decoder is created lazily, and again after stopDecoding has set it to null.
        if (null == h264Decoder) {
            h264Decoder = new Decoder();
        }
        if (!h264Decoder.e()) {
            h264Decoder.a();
        }
        if (h264Decoder.a(data, size)) {
            int w = h264Decoder.d(), h = h264Decoder.c();
            // Room for an I420 frame: w*h luma bytes plus two quarter-size chroma planes, e.g.
            // 1280x720 gives 1382400 bytes.
            byte[] decodedData = new byte[w * h * 3 / 2];
            h264Decoder.a(decodedData);
            enqueueFrame(decodedData, w, h);
        }
    }

    public void enqueueFrame(byte[] data, int width, int height) {

        // Only a size change reaches the surface, so layout is not requested on every frame.
        if (frameWidth != width || frameHeight != height) {
            frameWidth = width;
            frameHeight = height;

            synchronized (queueLock) {
                if (null != surfaceRef) {
                    GLHttpVideoSurface glHttpVideoSurface = surfaceRef.get();
                    if (null != glHttpVideoSurface) {
                        glHttpVideoSurface.setVideoSize(frameWidth, frameHeight, mainHandler);
                    }
                }
            }
        }

        if (null != recordStream) {
            try {
                byte[] decodedData = new byte[width * height * 3 / 2];
                // YuvImage takes NV21, so the I420 planes are reordered first.
                YuvConverter.i420ToNv21(data, decodedData, width, height);
                YuvImage yuvImage = new YuvImage(decodedData, ImageFormat.NV21, width, height, null);
                yuvImage.compressToJpeg(new Rect(0, 0, width, height), 90, recordStream);
                recordStream.flush();
                recordStream.close();
                if (null != listener) {
                    listener.onRecordStop(recordPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cleared even when the write fails, so at most one frame goes to each stream.
                recordStream = null;
            }
        }
        VideoDecoder.Frame frame = new VideoDecoder.Frame();
        // Copied so the caller may reuse its array once this returns.
        frame.data = Arrays.copyOf(data, data.length);
        frame.width = width;
        frame.height = height;

        synchronized (frameQueue) {
            frameQueue.offer(frame);
            frameQueue.notify(); // Notify the blocking decoding thread
        }
    }


    public boolean isRecording() {
        return recorder.isRecording();
    }

    public synchronized void startDecoding() {
        // Zeroing the size makes the first frame after a restart push its size to the surface.
        frameWidth = frameHeight = 0;
        synchronized (queueLock) {
            if (null != surfaceRef) {
                GLHttpVideoSurface glHttpVideoSurface = surfaceRef.get();
                if (null != glHttpVideoSurface) {
                    glHttpVideoSurface.resetView(mainHandler);
                }
            }
        }

        decodeThread = new DecodeThread();
        decodeThread.start();
    }

    public synchronized void stopDecoding() {
        if (null != decodeThread) {
            // Interrupt decoding thread
            decodeThread.interrupt();
            // The notify wakes the thread if it is blocked in wait, so it checks its interrupt
            // flag and exits.
            synchronized (frameQueue) {
                frameQueue.notify();
            }
            try {
                decodeThread.join();
            } catch (InterruptedException ignored) {
            }
            decodeThread = null;
        }
        // Cleared only after the join, once nothing is draining the queue.
        frameQueue.clear();
        if (isRecording()) {
            stopRecording();
        }
        // Destroy Decoder
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                if (null != h264Decoder) {
                    h264Decoder.b();
                }
                // Nulled so the next decodeH264 builds a fresh decoder.
                h264Decoder = null;
            }
        };
        t.start();
    }

    public void stopRecording() {
        if (!recorder.isRecording()) return;
        recorder.stop();
        if (null != listener) {
            // Reports the recorder's output path; a JPEG snapshot reports recordPath instead.
            listener.onRecordStop(recorder.getOutputPath());
        }
    }

    public interface RecordListener {
        void onRecordStart(String path);

        void onRecordStop(String path);
    }
}
