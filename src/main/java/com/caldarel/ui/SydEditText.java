/*
 * A subclass of AppCompatEditText that adds no behavior of its own. Each of its three constructors
 * hands context, attributes and default style straight to the matching superclass constructor.
 */
package com.caldarel.ui;

import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

public class SydEditText extends AppCompatEditText {

    public SydEditText(@androidx.annotation.NonNull android.content.Context context) {
        super(context);
    }

    /**
     * LayoutInflater calls this two-argument form when the view appears in an XML layout.
     */
    public SydEditText(@androidx.annotation.NonNull android.content.Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SydEditText(@androidx.annotation.NonNull android.content.Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
