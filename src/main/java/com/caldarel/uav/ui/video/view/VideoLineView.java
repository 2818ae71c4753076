/*
 * Draws a transparent overlay of two slanted side lines, a top line joining their upper ends, and
 * three dashed green, yellow and red cross lines whose ends sit on the side lines. Geometry lives
 * in four-float arrays {x0, y0, x1, y1}; onDraw fills defaults from the anchor view's size, or its
 * own, until setConfig or a first draw clears needsLayout. With showPoint on, endpoints are drawn
 * as circles and onTouchEvent drags them, sliding the cross lines' ends along the moved side line.
 * saveConfig writes the geometry as JSON to preferences under "lineConfig".
 */
package com.caldarel.uav.ui.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.caldarel.uav.SydApplication;
import com.caldarel.uav.util.prefs.AppPreferences;
import com.caldarel.uav.ui.map.bean.VideoLineConfigBean;
import com.google.gson.Gson;

import java.util.HashMap;

public class VideoLineView extends View implements View.OnClickListener{

    /**
     * Shared by every draw and changed for color and dash; onDraw resets it to solid red at the
     * end so the next frame starts from that state.
     */
    private Paint paint;
    /**
     * Radius of the edit circles and also the margin unit for touch hit tests and the clamps:
     * touches within 2*pointRadius hit a handle, and cross lines are kept about 2*pointRadius from
     * the side-line ends.
     */
    private float pointRadius;

    private HashMap<String, Integer> lineColors = new HashMap<>();
    /**
     * Cross lines and side lines, each one segment as {x0, y0, x1, y1}; cross lines run from a
     * point on leftLine to a point on rightLine, and side lines run from their top end to their
     * bottom end.
     */
    private float[] line1;
    private float[] line2;
    private float[] line3;
    private float[] leftLine;
    private float[] rightLine;
    /**
     * Rebuilt on every draw from the top ends of leftLine and rightLine, so it has no drag
     * handling of its own.
     */
    private float[] topLine;
    private VideoLineConfigBean config ;
    private boolean showPoint = false;
    /**
     * Which handle the current gesture drags; ACTION_DOWN sets at most one flag and ACTION_UP
     * clears all of them.
     */
    private boolean leftTopDragging  =false;
    private boolean rightTopDragging  =false;
    private boolean leftBottomDragging  =false;
    private boolean rightBottomDragging = false;
    private boolean line1LeftDragging   = false;
    private boolean line1RightDragging  = false;
    private boolean line2LeftDragging   = false;
    private boolean line2RightDragging  = false;
    private boolean line3LeftDragging   = false;
    private boolean line3RightDragging  = false;
    /**
     * True until default geometry has been computed in onDraw; setConfig clears it and
     * setAnchorView sets it again.
     */
    private boolean needsLayout = true;
    /**
     * Set once a drag moves any handle, so ACTION_UP redraws only after a touch that moved
     * nothing.
     */
    private boolean moved = false;
    private View anchorView = null;

    public VideoLineView(Context context) {
        this(context,null);
    }

    public VideoLineView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public VideoLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(10);
        setOnClickListener(this);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false leaves each event to onTouchEvent.
                return false;
            }
        });
        setLayerType(LAYER_TYPE_HARDWARE, paint);
        pointRadius = 20;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup v = (ViewGroup) getParent();
        if(v != null){
            int w = v.getWidth();
            int h = v.getHeight();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Wipes the layer to fully transparent before anything is drawn.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (needsLayout){
            // default layout, taken from the anchor view if there is one, else from this view
            if (anchorView != null) {
                // For a 1920x1080 anchor, getWidth()/4 is integer division, so leftLine is {730,
                // 720, 490, 1080} and rightLine is {1190, 720, 1430, 1080}; both start at two
                // thirds of the height and run to the bottom, converging upward.
                leftLine = new float[]{anchorView.getWidth()/4+250, anchorView.getHeight()/1.5f, anchorView.getWidth()/8+250,anchorView.getHeight() };
                rightLine = new float[]{3*anchorView.getWidth()/4-250,anchorView.getHeight() /1.5f,7*anchorView.getWidth()/8-250,anchorView.getHeight()  };
            } else {
                leftLine = new float[]{getWidth()/4+250, getHeight()/1.5f, getWidth()/8+250, getHeight() };
                rightLine = new float[]{3*getWidth()/4-250, getHeight()/1.5f, 7*getWidth()/8-250, getHeight() };
            }
            // Cross lines sit at 1.15, 1.28 and 1.4 times the side lines' top y, with x found on
            // each side line. With the layout above, line1 is at y 828, with x =
            // (108/360)*(-240)+730 = 658 on the left and 1262 on the right.
            line1 = new float[]{ xFromY(leftLine, 1.15f*leftLine[1]),1.15f*leftLine[1], xFromY(rightLine, 1.15f*rightLine[1]),1.15f*rightLine[1]  };
            line2 = new float[]{ xFromY(leftLine, 1.28f*leftLine[1]),1.28f*leftLine[1], xFromY(rightLine, 1.28f*rightLine[1]), 1.28f*rightLine[1] };
            line3 = new float[]{ xFromY(leftLine, 1.4f*leftLine[1]),1.4f*leftLine[1], xFromY(rightLine, 1.4f*rightLine[1]),1.4f*rightLine[1]  };
            needsLayout = false;
        }
        // Drawing goes into an offscreen layer that restoreToCount composites back at the end.
        int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);

        // xFromY at a line's own start y returns its start x, so topLine simply joins the two top
        // ends.
        topLine = new float[]{xFromY(leftLine,leftLine[1]),leftLine[1], xFromY(rightLine,rightLine[1]), rightLine[1]};
        // Edit mode draws full dashed cross lines plus a circle on every draggable end.
        if(showPoint){

            canvas.drawLines(topLine,paint);
            paint.setPathEffect(new DashPathEffect(new float[]{20, 5}, 0));
            paint.setColor(Color.GREEN);
            canvas.drawLines(line1,paint);

            paint.setColor(Color.YELLOW);
            canvas.drawLines(line2,paint);

            paint.setColor(Color.RED);
            canvas.drawLines(line3,paint);
            paint.setPathEffect(null);
            canvas.drawLines(leftLine,paint);
            canvas.drawLines(rightLine,paint);

            paint.setColor(Color.GREEN);
            canvas.drawCircle(line1[0],line1[1],pointRadius,paint);
            canvas.drawCircle(line1[2], line1[3],pointRadius, paint);

            paint.setColor(Color.YELLOW);
            canvas.drawCircle(line2[0],line2[1],pointRadius,paint);
            canvas.drawCircle(line2[2], line2[3],pointRadius, paint);

            paint.setColor(Color.RED);
            canvas.drawCircle(line3[0],line3[1],pointRadius,paint);
            canvas.drawCircle(line3[2],line3[3],pointRadius,paint);

            paint.setColor(Color.RED);
            canvas.drawCircle(leftLine[0],leftLine[1],pointRadius,paint);
            canvas.drawCircle(leftLine[2],leftLine[3], pointRadius, paint);

            canvas.drawCircle(rightLine[0],rightLine[1],pointRadius,paint);
            canvas.drawCircle(rightLine[2], rightLine[3], pointRadius, paint);
        }else{

            // Normal mode leaves a gap in each cross line between 1/20 and 19/20 of the top line's
            // width; for a top line from x 730 to 1190, the gap runs from 753 to 1167.
            float gapStartX  = lineXAt(0);
            float gapEndX    = lineXAt(1);

            // These fixed ratios replace any cross-line positions that were dragged or loaded, so
            // outside edit mode the cross lines always follow the side lines' top y.
            line1 = new float[]{xFromY(leftLine, 1.15f * leftLine[1]), 1.15f * leftLine[1], xFromY(rightLine, 1.15f * rightLine[1]), 1.15f * rightLine[1]};
            line2 = new float[]{xFromY(leftLine, 1.28f * leftLine[1]), 1.28f * leftLine[1], xFromY(rightLine, 1.28f * rightLine[1]), 1.28f * rightLine[1]};
            line3= new float[]{xFromY(leftLine, 1.4f * leftLine[1]), 1.4f * leftLine[1], xFromY(rightLine, 1.4f * rightLine[1]), 1.4f * rightLine[1]};
            topLine = new float[]{xFromY(leftLine,leftLine[1]),leftLine[1], xFromY(rightLine,rightLine[1]), rightLine[1]};
            canvas.drawLines(topLine,paint);
            paint.setPathEffect(new DashPathEffect(new float[]{20, 5}, 0));
            paint.setColor(Color.GREEN);
            // Each cross line is drawn as two pieces, from its left end to the gap start and from
            // the gap end to its right end, with y taken on that line at those x values.
            canvas.drawLine(line1[0],line1[1],gapStartX, yFromX(line1, gapStartX),paint);
            canvas.drawLine(gapEndX, yFromX(line1, gapEndX), line1[2],line1[3],paint);
            paint.setColor(Color.YELLOW);
            canvas.drawLine(line2[0],line2[1],gapStartX, yFromX(line2, gapStartX),paint);
            canvas.drawLine(gapEndX, yFromX(line2, gapEndX), line2[2],line2[3],paint);
            paint.setColor(Color.RED);
            canvas.drawLine(line3[0],line3[1],gapStartX, yFromX(line3, gapStartX),paint);
            canvas.drawLine(gapEndX, yFromX(line3, gapEndX), line3[2],line3[3],paint);
            paint.setPathEffect(null);
            paint.setColor(Color.RED);
            canvas.drawLines(leftLine,paint);
            canvas.drawLines(rightLine,paint);
            // Small dots of half the stroke width round off the top ends of the side lines.
            canvas.drawCircle(leftLine[0],leftLine[1],paint.getStrokeWidth()/2,paint);
            canvas.drawCircle(rightLine[0],rightLine[1],paint.getStrokeWidth()/2,paint);
        }
        // Resets color and effects so the shared paint is solid red for the next frame.
        paint.setColor(Color.RED);
        paint.setPathEffect(null);
        paint.setXfermode(null);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Each end has a hit square of half-side 2*pointRadius (40 px by default); the
                // checks run in this order, so where squares overlap the first listed end wins.
                if(showPoint) {
                    moved = false;
                    Log.d("chr", "MotionEvent.ACTION_DOWN::x====>" + eventX + "::::y===>" + eventY);
                    if (eventX <= leftLine[0] + 2 * pointRadius && eventX >= leftLine[0] - 2 * pointRadius
                            && eventY >= leftLine[1] - 2 * pointRadius && eventY <= leftLine[1] + 2 * pointRadius) {
                        leftTopDragging = true;
                    } else if (eventX <= rightLine[0] + 2 * pointRadius && eventX >= rightLine[0] - 2 * pointRadius
                            && eventY >= rightLine[1] - 2 * pointRadius && eventY <= rightLine[1] + 2 * pointRadius) {
                        rightTopDragging = true;
                    } else if (eventX <= leftLine[2] + 2 * pointRadius && eventX >= leftLine[2] - 2 * pointRadius
                            && eventY >= leftLine[3] - 2 * pointRadius && eventY <= leftLine[3] + 2 * pointRadius) {
                        leftBottomDragging = true;
                    } else if (eventX <= rightLine[2] + 2 * pointRadius && eventX >= rightLine[2] - 2 * pointRadius
                            && eventY >= rightLine[3] - 2 * pointRadius && eventY <= rightLine[3] + 2 * pointRadius) {
                        rightBottomDragging = true;
                    } else if (eventX <= line1[0] + 2 * pointRadius && eventX >= line1[0] - 2 * pointRadius
                            && eventY >= line1[1] - 2 * pointRadius && eventY <= line1[1] + 2 * pointRadius) {
                        line1LeftDragging = true;
                    } else if (eventX <= line1[2] + 2 * pointRadius && eventX >= line1[2] - 2 * pointRadius
                            && eventY >= line1[3] - 2 * pointRadius && eventY <= line1[3] + 2 * pointRadius) {
                        line1RightDragging = true;
                    } else if (eventX <= line2[0] + 2 * pointRadius && eventX >= line2[0] - 2 * pointRadius
                            && eventY >= line2[1] - 2 * pointRadius && eventY <= line2[1] + 2 * pointRadius) {
                        line2LeftDragging = true;
                    } else if (eventX <= line2[2] + 2 * pointRadius && eventX >= line2[2] - 2 * pointRadius
                            && eventY >= line2[3] - 2 * pointRadius && eventY <= line2[3] + 2 * pointRadius) {
                        line2RightDragging = true;
                    } else if (eventX <= line3[0] + 2 * pointRadius && eventX >= line3[0] - 2 * pointRadius
                            && eventY >= line3[1] - 2 * pointRadius && eventY <= line3[1] + 2 * pointRadius) {
                        line3LeftDragging = true;
                    } else if (eventX <= line3[2] + 2 * pointRadius && eventX >= line3[2] - 2 * pointRadius
                            && eventY >= line3[3] - 2 * pointRadius && eventY <= line3[3] + 2 * pointRadius) {
                        line3RightDragging = true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Current y of each cross line's left end (series1) and right end (series2), used
                // to keep a dragged side-line end beyond all three.
                float[] series1=new float[3];
                series1[0]=line1[1];
                series1[1]=line2[1];
                series1[2]=line3[1];
                float[] series2=new float[3];
                series2[0]=line1[3];
                series2[1]=line2[3];
                series2[2]=line3[3];
                // Moving a side-line end keeps each cross line's y but recomputes its x on the new
                // side line, so the cross-line ends stay on that line.
                if (leftTopDragging){
                    moved = true;
                    leftLine[0] = eventX;
                    // With anchor 0, clampToBounds keeps the top end above the highest cross-line
                    // end on that side.
                    leftLine[1] = clampToBounds(series1,eventY,0);
                    line1[0]=xFromY(leftLine, line1[1]);
                    line2[0]=xFromY(leftLine, line2[1]);
                    line3[0]=xFromY(leftLine, line3[1]);
                }else if (rightTopDragging){
                    moved = true;
                    rightLine[0] = eventX;
                    rightLine[1] = clampToBounds(series2,eventY,0);
                    line1[2]=xFromY(rightLine, line1[3]);
                    line2[2]=xFromY(rightLine, line2[3]);
                    line3[2]=xFromY(rightLine, line3[3]);
                }else if (leftBottomDragging){
                    moved = true;
                    leftLine[2] = eventX;
                    leftLine[3] = clampToBounds(series1,eventY,1);
                    line1[0]=xFromY(leftLine, line1[1]);
                    line2[0]=xFromY(leftLine, line2[1]);
                    line3[0]=xFromY(leftLine, line3[1]);
                }else if (rightBottomDragging){
                    moved = true;
                    rightLine[2] = eventX;
                    rightLine[3] = clampToBounds(series2,eventY,1);
                    line1[2]=xFromY(rightLine, line1[3]);
                    line2[2]=xFromY(rightLine, line2[3]);
                    line3[2]=xFromY(rightLine, line3[3]);
                }else if (line1LeftDragging){
                    moved = true;
                    eventY = clampMiddle(leftLine,eventY);
                    line1[0]=xFromY(leftLine, eventY);
                    line1[1] = eventY;
                }else if (line1RightDragging){
                    moved = true;
                    eventY = clampMiddle(rightLine,eventY);
                    line1[2]=xFromY(rightLine, eventY);
                    line1[3] = eventY;
                }else if (line2LeftDragging){
                    moved = true;
                    eventY = clampMiddle(leftLine,eventY);
                    line2[0]=xFromY(leftLine, eventY);
                    line2[1] = eventY;
                }else if (line2RightDragging){
                    moved = true;
                    eventY = clampMiddle(rightLine,eventY);
                    line2[2]=xFromY(rightLine, eventY);
                    line2[3] = eventY;
                }else if (line3LeftDragging){
                    moved = true;
                    eventY = clampMiddle(leftLine,eventY);
                    line3[0]=xFromY(leftLine, eventY);
                    line3[1] = eventY;
                }else if (line3RightDragging){
                    moved = true;
                    eventY = clampMiddle(rightLine,eventY);
                    line3[2]=xFromY(rightLine, eventY);
                    line3[3] = eventY;
                }
                // Redraws on every move event, even when no handle is held.
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                leftTopDragging  =false;
                rightTopDragging  =false;
                leftBottomDragging  =false;
                rightBottomDragging = false;
                line1LeftDragging = false;
                line1RightDragging = false;
                line2LeftDragging = false;
                line2RightDragging = false;
                line3LeftDragging = false;
                line3RightDragging = false;
                if (!moved) {
                    invalidate();
                }
                break;
        }
        // Passing the event to super keeps the default View handling, which can fire onClick.
        return super.onTouchEvent(event);
    }

    /**
     * Serializes the current arrays, topLine included, through Gson into VideoLineConfigBean JSON.
     */
    private String getConfig(){
        config  =  new VideoLineConfigBean();
         config.setLine_1(line1);
         config.setLine_2(line2);
         config.setLine_3(line3);
         config.setLine_l(leftLine);
         config.setLine_r(rightLine);
         config.setLine_t(topLine);
         return new Gson().toJson(config);
    }

    /**
     * Null or empty input is ignored. Otherwise the parsed arrays replace the geometry and
     * needsLayout is cleared, so onDraw keeps them instead of rebuilding defaults; topLine is not
     * read back because onDraw rebuilds it.
     */
    public void setConfig(String configStr){
        if(TextUtils.isEmpty(configStr)){
            return ;
        }
        config  =  new VideoLineConfigBean();
        config = new Gson().fromJson(configStr, VideoLineConfigBean.class);
        if(config != null){
            line1 = config.getLine_1();
            line2 = config.getLine_2();
            line3 = config.getLine_3();
            leftLine = config.getLine_l();
            rightLine = config.getLine_r();
            needsLayout = false;
            invalidate();
        }
    }

    /**
     * Computes the default layout from the anchor's current size right away and also sets
     * needsLayout, so the next onDraw computes it again from the anchor's size at that moment;
     * either way, any geometry from setConfig is replaced.
     */
    public void setAnchorView(View anchorView){
        needsLayout = true;
        this.anchorView = anchorView;
        leftLine = new float[]{anchorView.getWidth()/4+250, anchorView.getHeight()/1.5f, anchorView.getWidth()/8+250,anchorView.getHeight() };
        rightLine = new float[]{3*anchorView.getWidth()/4-250,anchorView.getHeight() /1.5f,7*anchorView.getWidth()/8-250,anchorView.getHeight()  };
        line1 = new float[]{ xFromY(leftLine, 1.15f*leftLine[1]),1.15f*leftLine[1], xFromY(rightLine, 1.15f*rightLine[1]),1.15f*rightLine[1]  };
        line2 = new float[]{ xFromY(leftLine, 1.28f*leftLine[1]),1.28f*leftLine[1], xFromY(rightLine, 1.28f*rightLine[1]), 1.28f*rightLine[1] };
        line3 = new float[]{ xFromY(leftLine, 1.4f*leftLine[1]),1.4f*leftLine[1], xFromY(rightLine, 1.4f*rightLine[1]),1.4f*rightLine[1]  };
        invalidate();
    }

    /**
     * Returns false only when serialization gives an empty string; the stored value is in the form
     * setConfig accepts.
     */
    public boolean saveConfig(){
        String configStr = getConfig();
        if(TextUtils.isEmpty(configStr)){
            return false;
        }
        AppPreferences.putString(SydApplication.getAppContext(), "lineConfig",  configStr);
        return true;
    }

    /**
     * Toggles edit mode: the redraw switches between handles and gapped lines, and onTouchEvent
     * starts drags only while it is on.
     */
    public void setShowPoint(boolean showPoint) {
        this.showPoint = showPoint;
        invalidate();
    }

    /**
     * Linear interpolation for a given y, extended beyond the ends; a segment whose start and end
     * y are equal gives a non-finite result in float math.
     */
    private float xFromY(float[] line, float y){
        float startX = line[0],startY = line[1],endX = line[2],endY = line[3];
        float x = (y-startY)/(endY-startY)*(endX-startX)+startX;
        return x;
    }

    /**
     * Inverse of xFromY: returns the y at x on the segment's line, extending beyond the ends.
     */
    private float yFromX(float[] line, float x){
        float startX = line[0],startY = line[1],endX = line[2],endY = line[3];
        float y = (x-startX)/(endX-startX)*(endY-startY)+startY;
        return y;
    }

    // x at 1/20 (index 0) or 19/20 (index 1) of the top line's width
    private float lineXAt(int rowIndex){
        float lineXAt = 0;
        switch (rowIndex){
            case 0:
                lineXAt = topLine[0] + (topLine[2] - topLine[0])*1/20;
                break;
            case 1:
                lineXAt = topLine[0] + (topLine[2] - topLine[0])*19/20;
                break;
            // Any other index leaves the result at 0.
            default:
                break;
        }
        return lineXAt;
    }
    /**
     * Smallest value of a nonempty array; here it receives the three cross-line ys on one side.
     */
    private float minY(float[] p){
        float min = p[0];
        int len = p.length;
        for (int i = 0; i < len; i++) {
            if(min > p[i]){
                min = p[i];
            }
        }
        return min;
    }
    private float maxY(float[] p) {
        float max  = p[0];
        int len = p.length;
        for (int i = 0; i < len; i++) {
            if(max < p[i]){
                max = p[i];
            }
        }
        return max;
    }
    /**
     * Keeps a cross-line end away from the side line's ends: a y at or above top+pointRadius jumps
     * to top+2*pointRadius, and one at or below bottom-2*pointRadius is held there. With radius 20
     * on a side line from y 720 to 1080, y 700 becomes 760 and y 1070 becomes 1040.
     */
    private float clampMiddle(float[] line, float eventY){
        float y = eventY;
        if(y <= line[1]+pointRadius){
            y = line[1]+pointRadius*2;
        }
        if(y >= line[3]-pointRadius*2){
            y = line[3]-pointRadius*2;
        }
        return y;
    }
    /**
     * Anchor 0 caps a top end at 2*pointRadius above the smallest y in value; anchor 1 holds a
     * bottom end at least 2*pointRadius below the largest; other anchors pass eventY through. With
     * ys {828, 921.6, 1008}, a top drag to 900 gives 788 and a bottom drag to 1000 gives 1048.
     */
    private float clampToBounds(float[] value, float eventY,int anchor) {
        float v = eventY;
        switch (anchor){
            case 0:
                if(eventY > minY(value)-2*pointRadius){
                    v = minY(value)-2*pointRadius;
                }
                break;
            case 1:
                if(eventY < maxY(value)+2*pointRadius){
                    v =  maxY(value)+2*pointRadius;
                }
                break;
            default:
                break;
        }
        return v;
    }
}
