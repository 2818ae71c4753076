/*
 * A LinearLayoutManager whose layout pass catches an IndexOutOfBoundsException thrown by the
 * superclass, logs it and returns normally, so the exception never reaches RecyclerView. Its two
 * constructors simply forward to LinearLayoutManager.
 */
package com.caldarel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SydWrapContentLinearLayoutManager extends LinearLayoutManager {
    public SydWrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    public SydWrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // This four-argument form lets the manager read its settings, such as orientation, from
        // XML attributes.
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Swallows index errors that RecyclerView can throw while laying out its children.
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        }
        catch (IndexOutOfBoundsException e) {
            // Only a fixed message under the tag "probe" is logged; the exception is not passed to
            // Log.e, so its stack trace is lost. Exceptions of other types still propagate.
            Log.e("probe", "meet a IOOBE in RecyclerView");
        }
    }
}
