/*
 * Touch listener that reports a double tap when two touch-downs land less than 1000 ms apart,
 * consuming every touch while enabled and passing all through when disabled.
 */
package com.caldarel.ui.click;

import android.view.MotionEvent;
import android.view.View;

public class DoubleClickListener implements View.OnTouchListener {
    private int tapCount = 1;
    private long lastTapTime = 0;

    public boolean enabled = true;

    private DoubleClickListener.DoubleClickCallback callback;

    public DoubleClickListener(DoubleClickListener.DoubleClickCallback callback) {
        this.callback = callback;
    }

    /**
     * tapCount is 1 here only on the very first tap, since onTouch adds one after each call. After
     * a fire, lastTapTime of 0 makes the next interval huge, so that tap restarts the pair, as
     * does any gap of 1000 ms or more.
     */
    private void handleTap() {
        long now = System.currentTimeMillis();
        if (tapCount == 1) {
            lastTapTime = now;
            tapCount++;
        } else {
            long tapInterval = now - lastTapTime;
            if (tapInterval < 1000) {
                if (callback != null) {
                    callback.onDoubleClick();
                }
                lastTapTime = 0;
                tapCount = 1;
            } else {
                lastTapTime = System.currentTimeMillis();
                tapCount = 2;
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!enabled) return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            handleTap();
            tapCount++;
        }
        return true;
    }

    public interface DoubleClickCallback {
        void onDoubleClick();
    }

}
