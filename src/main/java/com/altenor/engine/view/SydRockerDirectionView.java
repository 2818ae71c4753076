/*
 * Draws an on-screen joystick and reports where the knob sits relative to the centre to a
 * DirectionListener. Touches move the knob, which is clamped to outerRadius from the centre. A
 * press starts a worker thread that posts a report to the UI thread every interval milliseconds. A
 * release or cancel snaps the knob back to the centre, stops the worker and sends one last report.
 * Each report calls getAngle, getPower and getDirection in that order, because getDirection reads
 * the angle and power fields the other two have just stored. onDraw sets the centre and
 * onSizeChanged sets the radii, and the touch and report code share these values.
 */
package com.altenor.engine.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import lib.engine.R;
import util.Logger;

public class SydRockerDirectionView extends View implements Runnable {

    private String tag = "SydRockerDirectionView";

    private Paint borderPaint, ringPaint, centerPaint;
    private Rect bounds;

    private Bitmap backgroundBitmap, centerBitmap;

    private Context context;

    /**
     * Every constructor calls init, which sets context, paints and bitmaps.
     */
    public SydRockerDirectionView(Context context) {
        super(context);
        init(context);
    }

    public SydRockerDirectionView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public SydRockerDirectionView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        init(context);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: at density 2.0, 3 dp gives 6.5,
     * so 6 px.
     */
    private int dpToPx(float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * EXACTLY and AT_MOST both take the parent's size; onMeasure then keeps the smaller of the two
     * results.
     */
    private int measureDimension(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.UNSPECIFIED) {
            // 未指定尺寸时默认 200px
            result = 200;
        } else {
            result = specSize;
        }
        return result;
    }

    // 摇杆转动角度
    private int getAngle() {
        // Horizontal offset from the centre, times 5, is stored for getDirection: with the centre
        // at 100 and the knob at 175 it is 375.
        return angle = (int) ((touchX - centerX) * 5);
    }

    // 返回摇杆方向 (0 表示未偏移, 1-8 为八个方向)
    private int getDirection() {
        // Reads the fields stored by the latest getAngle and getPower calls, so both must run
        // first. With the knob centred both are 0 and the result is 0.
        if (power == 0 && angle == 0) {
            return 0;
        }

        // The knob's angle from the right, counter-clockwise, from both offsets: up gives 90, then
        // 112, direction 3; down gives 270, then 292, direction 7; right 1 and left 5.
        int knobAngle = (int) Math.toDegrees(Math.atan2(power, angle));
        // atan2 returns -180 to 180 degrees, so lower-half angles are shifted up to keep the 0 to
        // 359 range the sector division needs.
        if (knobAngle < 0) {
            knobAngle += 360;
        }

        // Adding 22 centres each 45-degree sector on its axis: 30 degrees becomes 52, 52 / 45 is
        // 1, so direction 2.
        knobAngle += 22;
        int direction = (knobAngle / 45) + 1;
        // 338 degrees and above give 9, which becomes 1.
        direction = direction > 8 ? 1 : direction;

        return direction;
    }

    // 摇杆偏离力度 (本质上这是Y轴坐标)
    // 以centerY为原点
    private int getPower() {
        // Logs on every call, which is once per interval while the knob is held. The stored value
        // flips y so up is positive: centre 100 and knob at 25 give (100 - 25) * 5 = 375.
        Logger.d(tag, "centerY:" + centerY + " yPosition:" + touchY);
        return power = (int) ((centerY - touchY) * 5);
    }

    /**
     * Created but not started, so release and detach have a thread to interrupt before any press.
     * Each press replaces it with a started one.
     */
    private Thread thread = new Thread(this);
    private long interval = 100; // default 100ms
    private int touchX = 0;
    private int touchY = 0;

    /**
     * Set from the view size on each draw; touch handling uses the values from the latest draw.
     */
    private double centerX = 0;
    private double centerY = 0;
    private int centerRadius;
    private int outerRadius;

    private int angle = 0;
    private int power = 0;

    private DirectionListener listener;


    protected void init(Context context) {
        this.context = context;
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);

        ringPaint = new Paint();
        ringPaint.setColor(Color.GRAY);
        ringPaint.setStyle(Paint.Style.STROKE);

        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setStyle(Paint.Style.FILL);

        // Both bitmaps are decoded once here and scaled at draw time to the bounds and to the knob
        // rectangle.
        backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_jostick_background);
        centerBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_jostick_center_background);
    }


    public void setForward(boolean forward) {
    }

    public void setListener(DirectionListener listener, long interval) {
        this.listener = listener;
        this.interval = interval;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        centerX = getWidth() >> 1;
        centerY = getHeight() >> 1;
        // bounds is built on the first draw from the size at that time and reused by later draws.
        if (bounds == null) {
            bounds = new Rect(0, 0, getWidth(), getHeight());
        }
        canvas.drawBitmap(backgroundBitmap, null, bounds, borderPaint);
        // 大坐标点
        canvas.drawCircle((int) centerX, (int) centerY, outerRadius / 2, ringPaint);
        // The knob is 2 * centerRadius wide and 3 dp taller at both top and bottom, centred on the
        // touch point: at size 200 and density 2.0 it is 40 by 52 px.
        canvas.drawBitmap(centerBitmap, null, new Rect(touchX - centerRadius, touchY - centerRadius - dpToPx(3),
                        touchX + centerRadius, touchY + centerRadius + dpToPx(3)),
                centerPaint);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureDimension(widthMeasureSpec);
        int height = measureDimension(heightMeasureSpec);
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        touchX = getWidth() / 2;
        touchY = getWidth() / 2;

        // The division is done in int before widening: w = h = 200 gives d = 100, centerRadius 20,
        // outerRadius 75, and a ring drawn with radius 37.
        double d = Math.min(w, h) / 2;
        centerRadius = (int) (d * 0.2);
        outerRadius = (int) (d * 0.75);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        touchX = (int) e.getX();
        touchY = (int) e.getY();

        double diff = Math.sqrt(((touchX - centerX) * (touchX - centerX)) + ((touchY - centerY) * (touchY - centerY)));

        if (diff > outerRadius) {
            // Pulls a touch outside the circle back onto its edge along the same line: centre
            // (100, 100), outerRadius 75 and touch (250, 100) give diff 150 and a knob at (175,
            // 100).
            touchX = (int) ((touchX - centerX) * outerRadius / diff + centerX);
            touchY = (int) ((touchY - centerY) * outerRadius / diff + centerY);
        }
        // invalidate only schedules a redraw, so the reset made below on release is what gets
        // drawn.
        invalidate();

        // Release, or a cancelled gesture, stops the worker and sends a final 0, 0, 0, since both
        // offsets are then zero.
        if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            touchX = (int) centerX;
            touchY = (int) centerY;

            thread.interrupt();
            if (listener != null) {
                listener.onRockerMoved(getAngle(), getPower(), getDirection());
            }
        }

        // A press with a listener stops any worker still alive, starts a fresh one and reports at
        // once, so the first report does not wait for interval. A press with no listener starts no
        // worker.
        if (listener != null && e.getAction() == MotionEvent.ACTION_DOWN) {
            if (thread != null && thread.isAlive()) {
                thread.interrupt();
            }
            thread = new Thread(this);
            thread.start();

            if (listener != null) {
                listener.onRockerMoved(getAngle(), getPower(), getDirection());
            }
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Taken off the screen while held: the worker stops as on release.
        thread.interrupt();
    }

    @Override
    public void run() {
        // Only posts from this thread, so each report runs on the UI thread, where the touch
        // fields are written. An interrupt during sleep clears the flag and throws, so the catch
        // ends the loop.
        while (!Thread.interrupted()) {
            post(() -> {
                if (listener != null) {
                    listener.onRockerMoved(getAngle(),getPower(),getDirection()); }
            });
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                break;
            }
        }
    }


    public interface DirectionListener {
        /**
         * @param angle     摇杆转动角度
         * @param power     摇杆偏心率
         * @param direction 九个方向
         */
        public void onRockerMoved(int angle, int power, int direction);
    }

}
