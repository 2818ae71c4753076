/*
 * A GLSurfaceView that forwards its GL-thread renderer callbacks to a FrameRenderer.
 * requestFrameRender first tells that renderer a frame is ready and then asks the view for a
 * render. setRenderer must be called before requestFrameRender, because frameRenderer is null
 * until then.
 */
package com.galbedex.fpvlibrary.uartvideo;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL surface that hands its GL thread's callbacks to a FrameRenderer and draws when a frame is
 * requested.
 */
public class VideoGLSurfaceView extends GLSurfaceView {
    private FrameRenderer frameRenderer;

    public interface FrameRenderer {
        void onFrameReady();

        boolean onDrawFrame(GL10 gl);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onSurfaceCreated(GL10 gl, EGLConfig config);
    }

    public VideoGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderer(final FrameRenderer renderer) {
        frameRenderer = renderer;
        // This calls the platform setRenderer, which GLSurfaceView accepts only once per view, so
        // this method can also be called only once. The boolean returned by onDrawFrame is
        // ignored.
        setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                renderer.onSurfaceCreated(gl, config);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                renderer.onSurfaceChanged(gl, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                renderer.onDrawFrame(gl);
            }
        });
    }

    /**
     * onFrameReady runs on the calling thread, before the render is queued for the GL thread.
     */
    public void requestFrameRender() {
        frameRenderer.onFrameReady();
        requestRender();
    }
}
