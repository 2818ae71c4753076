/*
 * Keeps the latest I420 frame in three plane buffers and hands them to a GLYuvDrawer on each draw.
 * Frame and size updates come from the producer thread, while onDrawFrame and onSurfaceChanged run
 * on the GL thread; both sides lock this object around the plane buffers. Quad vertices are fitted
 * so the video keeps its ratio inside the surface. Zoom and pan go straight into the drawer's
 * fields.
 */
package com.galbedex.fpvlibrary.uartvideo;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoRenderer implements VideoGLSurfaceView.FrameRenderer {
    private VideoGLSurfaceView glView;
    private GLYuvDrawer drawer = new GLYuvDrawer(0);
    private int videoWidth,videoHeight;
    private int lastSurfaceWidth,lastSurfaceHeight;
    /**
     * Set on the GL thread in onSurfaceChanged and read by setVideoSize on the caller's thread.
     */
    private int surfaceWidth,surfaceHeight;

    // 视频帧
    private ByteBuffer yBuffer, uBuffer, vBuffer;

    public VideoRenderer(VideoGLSurfaceView videoGLSurfaceView) {
        glView = videoGLSurfaceView;
    }
    @Override
    public void onFrameReady() {
    }

    public void setZoom(float scale) {
        drawer.zoom = scale;
    }

    public void setPan(float x, float y) {
        drawer.panX = x;
        drawer.panY = y;
    }

    public void setVideoSize(int w, int h) {
        if (w <= 0 || h <= 0) return;
        if (surfaceWidth > 0 && surfaceHeight > 0) {
            // lastSurfaceWidth/Height hold the surface size the vertices were last computed for.
            // Vertices are recomputed only after the surface size changes, not when only the video
            // size changes.
            if (surfaceWidth != lastSurfaceWidth || surfaceHeight != lastSurfaceHeight) {
                lastSurfaceWidth = surfaceWidth;
                lastSurfaceHeight = surfaceHeight;
                final float wndRatio = lastSurfaceHeight * 1.f / lastSurfaceWidth;
                final float videoRatio = h * 1.f / w;
                // Both ratios are height over width. Example: a 1920x1080 surface (0.5625) with
                // 640x480 video (0.75) takes the next branch with r = 0.75, so the quad spans x
                // from -0.75 to 0.75 and leaves bars at the sides.
                if (wndRatio == videoRatio) {
                    drawer.setVertices(GLYuvDrawer.FULL_VERTICES);
                } else if (wndRatio < videoRatio) {
                    final float r = wndRatio / videoRatio;
                    drawer.setVertices(new float[] {
                            -r, -1,
                            r, -1,
                            -r, 1,
                            r, 1,
                    });
                } else {
                    final float r = videoRatio / wndRatio;
                    drawer.setVertices(new float[] {
                            -1, -r,
                            1, -r,
                            -1, r,
                            1, r,
                    });
                }
            }
        }
        // Plane buffers are reallocated only when the video size changes, under the same lock that
        // onDrawFrame takes.
        if (w != videoWidth || h != videoHeight) {
            videoWidth = w;
            videoHeight = h;
            final int yLen = videoWidth * videoHeight;
            final int uvLen = yLen / 4;
            synchronized (VideoRenderer.this) {
                yBuffer = ByteBuffer.allocate(yLen);
                uBuffer = ByteBuffer.allocate(uvLen);
                vBuffer = ByteBuffer.allocate(uvLen);
            }
        }
    }

    /**
     * Expects an I420 frame of the current video size, after setVideoSize has allocated the
     * buffers. Two thirds of the array is luma and each chroma plane is a quarter of that: 640x480
     * gives 460800 bytes, split into 307200, 76800 and 76800. A larger array than the buffers hold
     * throws BufferOverflowException.
     */
    public void updateFrame(byte[] data) { // Video data
        synchronized (VideoRenderer.this) {
            int pos = 0;
            int srclen = data.length * 2 / 3;
            ((Buffer) yBuffer).clear();
            ((Buffer) uBuffer).clear();
            ((Buffer) vBuffer).clear();
            yBuffer.put(data, 0, srclen);
            pos += srclen;
            srclen /= 4;
            uBuffer.put(data, pos, srclen);
            pos += srclen;
            vBuffer.put(data, pos, srclen);
        }
        // Asks for a redraw, since the view renders only on request.
        glView.requestFrameRender();
    }

    @Override
    public boolean onDrawFrame(GL10 gl) {

        synchronized (VideoRenderer.this) {
            // Null until the first valid setVideoSize, so nothing is drawn before then.
            if (null != yBuffer) {
                // 将Buffer的读写指针恢复到起始位置，方便接下来的读取
                ((Buffer) yBuffer).position(0);
                ((Buffer) uBuffer).position(0);
                ((Buffer) vBuffer).position(0);
                // 绘制视频帧
                drawer.setFrame(yBuffer,uBuffer,vBuffer,videoWidth,videoHeight);
                // 设置背景颜色
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                // 使用背景颜色填充颜色缓冲区，即清理颜色缓冲区
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                drawer.draw();
            }
        }
        return true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        surfaceWidth = width;
        surfaceHeight = height;
        // The drawer also learns the surface size here, and setVideoSize later uses it to fit the
        // vertices.
        drawer.setSurfaceSize(width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The check keeps a repeated surface creation from initializing the drawer twice.
        if (!drawer.isInitialized())
            drawer.initialize();
    }
}
