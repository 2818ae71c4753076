/*
 * Encodes raw frames into a media file. encodeFrame converts each frame to YV12 or NV12,
 * feedEncoder queues it into a MediaCodec input buffer with a timestamp, and drainEncoder moves
 * finished output into a MediaMuxer track. The muxer starts only at the encoder's first output
 * format change, and sample writes require that start. stop drains with an end-of-stream marker
 * and then releases both objects, while any error during draining releases them early. encodeFrame
 * and stop are synchronized, so frame feeding and shutdown do not interleave.
 */
package app.media.muxer;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.galbedex.fpvlibrary.uartvideo.YuvConverter;

import java.nio.ByteBuffer;

public class VideoRecorder {

    private MediaCodec encoder;
    private MediaMuxer muxer;
    /**
     * Muxer track for the encoded stream; it stays -1 until the first output format change adds
     * the track.
     */
    private int trackIndex = -1;
    /**
     * Guards sample writes and tells releaseCodec whether muxer.stop may be called.
     */
    private boolean muxerStarted = false;
    private boolean useYv12 = true;
    private String outputPath;
    /**
     * Reused conversion target, reallocated only when the incoming frame length changes.
     */
    private byte[] convertedBuffer;

    /**
     * Last written presentation time in microseconds, used to keep written timestamps from going
     * backwards.
     */
    private long lastPresentationTime = 0;
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    /**
     * Wall-clock milliseconds of the first queued frame; 0 means no frame has been queued yet.
     */
    private long startTime;

    /**
     * Pulls encoded output until the codec has nothing ready, or, when endOfStream is set, until
     * the end-of-stream buffer comes out.
     */
    private void drainEncoder(boolean endOfStream) {
        if (muxer == null) return;
        if (encoder == null) return;

        boolean endQueued = false;
        if (endOfStream) {
            // The end marker is an empty input buffer; if no input slot frees up in time,
            // endQueued stays false and draining stops at the first empty poll.
            endQueued = feedEncoder(new byte[]{}, System.currentTimeMillis(), true);
        }

        MediaCodec.BufferInfo outInfo = bufferInfo;

        try {
            while (true) {
                ByteBuffer[] outputBuffers = encoder.getOutputBuffers();
                while (true) {
                    // Waits at most 1000 microseconds for an output buffer.
                    int encoderStatus = encoder.dequeueOutputBuffer(outInfo, 1000);
                    if (encoderStatus ==
                            MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // 暂时无数据
                        if (!endQueued) {
                            return;  // 停止 (结束符未能入队时也不再等待)
                        } // 继续循环等待编码完成
                    } else if (encoderStatus ==
                            MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // API 21 以下需要重新获取 outputBuffers
                        break;
                    } else if (encoderStatus ==
                            MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // Only one track is supported; a second format change throws, and the
                        // catch below turns that into a release.
                        if (muxerStarted) {
                            throw new RuntimeException("format changed twice");
                        }
                        MediaFormat newFormat = encoder.getOutputFormat();
                        // 配置 Muxer 并启动
                        trackIndex = muxer.addTrack(newFormat);
                        muxer.start();

                        lastPresentationTime = 0;
                        muxerStarted = true;
                    } else if (encoderStatus < 0) {
                        // ignore
                    } else {
                        // ByteBuffer 中获取数据
                        ByteBuffer encodedData = outputBuffers[encoderStatus];
                        if (encodedData == null) {
                            throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
                                    " was null");
                        }

                        if ((outInfo.flags &
                                MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            // 忽略 SPS PPS NALU 数据，因为在 muxer.addTrack MediaFormat 中已经包含，而后专门重新写入
                            outInfo.size = 0;
                        }

                        if (outInfo.size != 0) {
                            if (!muxerStarted) {
                                throw new RuntimeException("muxer hasn't started");
                            }

                            // Limits the buffer to the valid encoded bytes so the muxer reads
                            // exactly offset to offset+size.
                            encodedData.position(outInfo.offset);
                            encodedData.limit(outInfo.offset + outInfo.size);

                            // 承接上一次时间戳处理
                            if (outInfo.presentationTimeUs < lastPresentationTime) {
                                outInfo.presentationTimeUs = lastPresentationTime + 100 * 1000L;
                            }
                            lastPresentationTime = outInfo.presentationTimeUs;
                            // 时间戳预处理，防止第一次时间戳有负值
                            if (outInfo.presentationTimeUs < 0) {
                                outInfo.presentationTimeUs = 0;
                            }
                            // 写入文件
                            muxer.writeSampleData(trackIndex, encodedData, outInfo);
                        }

                        // Returns the buffer to the codec for reuse; without this the encoder runs
                        // out of free output buffers.
                        encoder.releaseOutputBuffer(encoderStatus, false);
                        if ((outInfo.flags &
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            // 录制结束
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // 出错即结束录制并释放, 不再往坏文件里写
            e.printStackTrace();
            // Nulls encoder and muxer, so later encodeFrame calls return at once and isRecording
            // reports false.
            releaseCodec();
        }
    }

    /**
     * Returns false, dropping the frame, when no input buffer frees up within 10 ms or when any
     * codec call throws.
     */
    private boolean feedEncoder(byte[] frameData, long timestamp, boolean endOfStream) {
        if (encoder == null) return false;
        try {
            ByteBuffer[] inputBuffers = encoder.getInputBuffers();
            int inputBufferIndex = encoder.dequeueInputBuffer(10 * 1000);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                // put throws if the frame is larger than the buffer capacity; the catch below then
                // drops the frame.
                inputBuffer.put(frameData);

                // 当前时间戳计算
                long pts;
                if (startTime == 0) {
                    startTime = System.currentTimeMillis();
                    pts = 0;
                } else {
                    // Scales elapsed milliseconds by 1001, so a frame 40 ms after the first one
                    // gets pts 40040.
                    pts = (timestamp - startTime) * 1001;
                }
                if (endOfStream) { // 1. 标定结束符
                    encoder.queueInputBuffer(inputBufferIndex, 0,
                            frameData.length, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else { // 2. 从 encoder 指定输入位置入队
                    encoder.queueInputBuffer(inputBufferIndex, 0,
                            frameData.length, pts, 0);
                }
                return true;
            }

        } catch (Exception ignore) {
        }
        return false;
    }


    private void releaseCodec() {
        // 结束 Codec 与 Muxer 录制与释放
        // stop 出错时照样释放; 未启动的 Muxer 不能 stop
        if (encoder != null) {
            try {
                encoder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            encoder.release();
            encoder = null;
        }

        if (muxer != null) {
            try {
                if (muxerStarted) muxer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            muxer.release();
            muxer = null;
        }
    }

    /**
     * Draining first writes pending frames and the end marker, and the release then finalizes the
     * file. muxerStarted is cleared only afterward because releaseCodec reads it.
     */
    public synchronized void stop() {
        // 将底层缓存射入文件 Muxer
        drainEncoder(true);
        // 写入尾部处理并释放编解码器等资源
        releaseCodec();

        muxerStarted = false;
    }

    /**
     * Does nothing once the encoder is gone. Feeding and draining wait only briefly on the codec,
     * so frames can be dropped while it is busy.
     */
    public synchronized void encodeFrame(byte[] data, int width, int height) {
        if (encoder == null) return;
        if (this.useYv12) {
            if (convertedBuffer == null || convertedBuffer.length != data.length) {
                convertedBuffer = new byte[data.length];
            }
            YuvConverter.i420ToYv12(data, convertedBuffer, width, height);
            feedEncoder(convertedBuffer, System.currentTimeMillis(), false);
        } else {
            if (convertedBuffer == null || convertedBuffer.length != data.length) {
                convertedBuffer = new byte[data.length];
            }
            YuvConverter.i420ToNv12(data, convertedBuffer, width, height);
            feedEncoder(convertedBuffer, System.currentTimeMillis(), false);
        }
        drainEncoder(false);
    }

    public String getOutputPath() {
        return this.outputPath;
    }

    /**
     * True while a muxer object is held; stop and drain errors clear it.
     */
    public boolean isRecording() {
        return muxer != null;
    }
}
