/*
 * A ProgressBar subclass that adds no behavior of its own. Each of its three constructors hands
 * context, attributes and default style straight to the matching ProgressBar constructor.
 */
package com.caldarel.ui;

import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

public class SydProgressBar extends ProgressBar {

    public SydProgressBar(@androidx.annotation.NonNull android.content.Context context) {
        super(context);
    }

    /**
     * LayoutInflater calls this two-argument form when the view appears in an XML layout.
     */
    public SydProgressBar(@androidx.annotation.NonNull android.content.Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SydProgressBar(@androidx.annotation.NonNull android.content.Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
