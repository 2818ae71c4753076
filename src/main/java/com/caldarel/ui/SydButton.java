/*
 * A subclass of AppCompatButton that adds no behavior of its own. Each of its three constructors
 * passes its arguments straight to the matching superclass constructor.
 */
package com.caldarel.ui;

import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

public class SydButton extends AppCompatButton {

    public SydButton(@androidx.annotation.NonNull android.content.Context context) {
        super(context);
    }

    /**
     * LayoutInflater uses this context-and-attributes form when the view is declared in an XML
     * layout.
     */
    public SydButton(@androidx.annotation.NonNull android.content.Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SydButton(@androidx.annotation.NonNull android.content.Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
