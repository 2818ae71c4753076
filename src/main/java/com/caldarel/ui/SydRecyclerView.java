/*
 * A RecyclerView subclass with no added behavior. Its constructors chain, so only the
 * three-argument form reaches the superclass.
 */
package com.caldarel.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class SydRecyclerView extends RecyclerView {

    public SydRecyclerView(@androidx.annotation.NonNull Context context) {
        // Without attributes, attrs is null and, through the next constructor, defStyle is 0.
        this(context, null);
    }

    public SydRecyclerView(@androidx.annotation.NonNull Context context, @androidx.annotation.Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so code added to this constructor runs for all three.
     */
    public SydRecyclerView(@androidx.annotation.NonNull Context context, @androidx.annotation.Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
