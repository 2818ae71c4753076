/*
 * A FrameLayout subclass that adds no behavior of its own. Each of its three constructors hands
 * context, attributes and default style straight to the matching FrameLayout constructor.
 */
package com.caldarel.ui;

import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

public class SydFrameLayout extends FrameLayout {

    public SydFrameLayout(@androidx.annotation.NonNull android.content.Context context) {
        super(context);
    }

    /**
     * LayoutInflater calls this two-argument form when the view appears in an XML layout.
     */
    public SydFrameLayout(@androidx.annotation.NonNull android.content.Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SydFrameLayout(@androidx.annotation.NonNull android.content.Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
