// Stand-in for androidx.recyclerview.widget.LinearLayoutManager (an AAR only): lays the adapter's items out in one column, top to bottom.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    public LinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int width = recyclerView.getWidth();
        int top = 0;
        // Binds and places every item whatever its height, with no scrolling; the library lays out
        // only the items that fit on screen.
        for (int i = 0; i < recyclerView.adapter.getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            recyclerView.addChildInLayout(child);
            child.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            child.layout(0, top, width, top + child.getMeasuredHeight());
            top += child.getMeasuredHeight();
        }
    }
}
