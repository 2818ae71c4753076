// Stand-in for androidx.recyclerview.widget.RecyclerView (an AAR only): its layout manager lays out holders that the adapter creates and binds.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
    Adapter adapter;
    LayoutManager layoutManager;
    private final Recycler recycler = new Recycler();
    private final State state = new State();

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        // A null adapter throws here, while the library's setAdapter accepts null to clear the
        // list.
        adapter.recyclerView = this;
        requestLayout();
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        layoutManager.recyclerView = this;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each layout drops every child and builds all items anew, while the library keeps
        // attached holders and reuses scrapped ones.
        removeAllViewsInLayout();
        if (adapter != null && layoutManager != null) {
            layoutManager.onLayoutChildren(recycler, state);
        }
    }

    private final List<ItemDecoration> decorations = new ArrayList<>();

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        for (ItemDecoration decoration : decorations) {
            decoration.onDraw(canvas, this, state);
        }
        super.dispatchDraw(canvas);
    }

    public abstract static class ItemDecoration {
        public void onDraw(Canvas canvas, RecyclerView parent, State state) {
        }
    }

    void addChildInLayout(View child) {
        addViewInLayout(child, -1, child.getLayoutParams(), true);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.requestLayout();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int itemViewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getItemViewType() {
            return itemViewType;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        public abstract void onLayoutChildren(Recycler recycler, State state);
    }

    /** Hands out a created and bound holder's view for an adapter position. */
    public final class Recycler {
        public View getViewForPosition(int position) {
            int type = adapter.getItemViewType(position);
            // A new holder is made on every call, while the library first reuses a scrapped or
            // pooled holder of this view type.
            ViewHolder holder = adapter.onCreateViewHolder(RecyclerView.this, type);
            holder.itemViewType = type;
            adapter.onBindViewHolder(holder, position);
            return holder.itemView;
        }
    }

    public static class State {
    }
}
