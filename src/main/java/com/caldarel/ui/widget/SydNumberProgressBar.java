/*
 * A horizontal progress bar that draws the current percentage centred on top of the bar after the
 * base class has drawn the bar. The text starts at 12 sp and can be resized with
 * setProgressTextSize.
 */
package com.caldarel.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.caldarel.ui.SydProgressBar;

/**
 * Horizontal progress bar with its percentage written over it.
 */
public class SydNumberProgressBar extends SydProgressBar {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SydNumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // This converts 12 sp to pixels, because Paint text sizes are in pixels.
        textPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 12);
    }

    public void setProgressTextSize(float size) {
        textPaint.setTextSize(size);
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Multiplying before dividing keeps integer precision. For example, progress 37 of max 50
        // gives 3700 / 50 = 74. A max of 0 shows 0 rather than dividing by zero.
        int percent = getMax() > 0 ? getProgress() * 100 / getMax() : 0;
        // ascent is negative, so this baseline puts the middle of the glyphs at half the view
        // height.
        float y = (getHeight() - textPaint.descent() - textPaint.ascent()) / 2;
        canvas.drawText(percent + "%", getWidth() / 2f, y, textPaint);
    }
}
