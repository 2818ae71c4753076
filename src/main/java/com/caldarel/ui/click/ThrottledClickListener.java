/*
 * Forwards a click to its callback only when more than 300 ms have passed since the last forwarded
 * click; dropped clicks do not restart the wait.
 */
package com.caldarel.ui.click;

import android.view.View;

import java.util.Calendar;

public class ThrottledClickListener implements View.OnClickListener {
    private long clickTime = 0L;
    private ClickCallback listener = null;

    public ThrottledClickListener(ClickCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();
        long timeDiffer = currentTime - clickTime;
        // clickTime starts at 0, so the first click always passes.
        if (timeDiffer > 300) {
            clickTime = currentTime;
            if (listener != null) {
                listener.onClick(v);
            }
        }
    }
}
