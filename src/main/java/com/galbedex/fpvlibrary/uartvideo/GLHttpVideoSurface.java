/*
 * Displays decoded video through a VideoRenderer on a GL surface, sizes the view to the video's
 * aspect ratio, and lets a two-finger pinch zoom the picture. Frames arrive through renderFrame,
 * which pushes size and pixels into the renderer. setVideoSize and resetView may be called off the
 * UI thread, so they post their layout or redraw requests through the given Handler. The renderer
 * exists only after init, so every method that touches it needs init first. Zoom state is kept in
 * scale and copied into the renderer on each pinch step.
 */
package com.galbedex.fpvlibrary.uartvideo;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.util.Arrays;

public class GLHttpVideoSurface extends VideoGLSurfaceView {
    private VideoRenderer renderer;

    /**
     * A value of 0 turns off aspect fitting in onMeasure; setAspectRatio accepts 0 but rejects
     * negatives.
     */
    private double aspectRatio = 4.0f / 3;
    private float minScale = 1, maxScale = 7, scale = 1;
    private int touchMode;
    private float translateX, translateY;
    private PointF startPoint = new PointF();
    private PointF middlePoint = new PointF();
    private ScaleGestureDetector scaleGestureDetector;

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            touchMode = 2;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scale builds up across pinch steps and is then clamped, e.g. 6 times a factor of 1.5
            // gives 9, which is clamped to 7.
            scale *= detector.getScaleFactor();
            scale = Math.max(minScale, Math.min(scale, maxScale));
            // At scale 1 or less the picture is back at full size, so any pan is cleared to keep
            // it centred.
            if (scale <= 1) {
                translateX = translateY = 0;
                renderer.setPan(0, 0);
            }
            renderer.setZoom(scale);
            // The view renders only when asked (see onAttachedToWindow), so each zoom change must
            // request a frame.
            requestFrameRender();
            return true;
        }
    }

    public GLHttpVideoSurface(Context context) {
        this(context, null);
    }

    public GLHttpVideoSurface(Context context, AttributeSet attrs) {
        super(context, attrs);

        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public void setAspectRatio(double aspectRatio, Handler handler) {
        if (aspectRatio < 0) {
            throw new IllegalArgumentException();
        }
        // Layout is requested only when the ratio really changes, and it is posted because the
        // caller may be the decoding thread.
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    public void setVideoSize(int width, int height, Handler handler) {
        // The division is done in float, e.g. 1280x720 gives about 1.778.
        final double aspectRatio = width * 1.0f / height;
        setAspectRatio(aspectRatio, handler);
    }

    public void resetView(Handler handler) {
        scale = 1;
        aspectRatio = 4.0f / 3;
        renderer.setZoom(scale);
        renderer.setPan(0, 0);
        // A 4x3 I420 frame needs 12 luma bytes plus 3 U and 3 V bytes, 18 in all. The luma stays
        // 0, and bytes 12 to 16 are set to 0x80.
        final byte frame[] = new byte[18];
        Arrays.fill(frame, 12, 17, (byte) 0x80);  // neutral chroma
        // The size must be set first, because updateFrame writes into the plane buffers that
        // setVideoSize allocates (12, 3 and 3 bytes here).
        renderer.setVideoSize(4, 3);
        renderer.updateFrame(frame);
        handler.post(new Runnable() {
            @Override
            public void run() {
                requestFrameRender();
            }
        });
    }

    public void renderFrame(byte[] data, int width, int height) {
        getRenderer().setVideoSize(width, height);
        getRenderer().updateFrame(data);
    }

    public void init() {
        // The GL context version is set before the renderer is attached.
        setEGLContextClientVersion(2);
        renderer = new VideoRenderer(this);
        setRenderer(renderer);
        setFocusable(true);
    }


    public final VideoRenderer getRenderer() {
        return renderer;
    }

    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();
        // render only when a frame is requested
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches go to the detector, which zooms on a pinch.
        return scaleGestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fits the largest box of the video's ratio inside the space left after padding. For
        // example, with 1000x1000 free and a ratio of 1.778, derrror is about 0.778, so the view
        // becomes 1000x562. A mismatch within 1% leaves the specs unchanged.
        if (aspectRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int paddingHorizontal = getPaddingLeft() + getPaddingRight();
            int paddingVertical = getPaddingTop() + getPaddingBottom();
            width -= paddingHorizontal;
            height -= paddingVertical;

            double displayWidth = width;
            double displayHeight = height;

            /* Compute the aspect ratio displayed */
            double ar = aspectRatio;
            double dar = displayWidth / displayHeight;
            int w = 0;
            int h = 0;
            /* Check for video ratio */
            double derrror = (ar / dar) - 1.0;
            if (Math.abs(derrror) > 0.01) // little distortion
            {
                if (derrror > 0) {
                    h = (int) (displayWidth / ar);
                    w = (int) displayWidth;
                } else {
                    w = (int) (displayHeight * ar);
                    h = (int) displayHeight;
                }
                // The padding is added back because a measure spec covers the whole view, padding
                // included.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(w + paddingHorizontal, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(h + paddingVertical, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Not checked against minScale; the new bound applies from the next pinch step on.
     */
    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }
}
