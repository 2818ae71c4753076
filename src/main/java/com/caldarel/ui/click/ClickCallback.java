/*
 * Callback receiving the view whose click got past a ThrottledClickListener.
 */
package com.caldarel.ui.click;

import android.view.View;

public interface ClickCallback {
    void onClick(View v);

}
