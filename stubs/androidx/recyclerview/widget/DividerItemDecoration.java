// Stand-in for androidx.recyclerview.widget.DividerItemDecoration (an AAR only): a one-pixel grey line
// under (VERTICAL) or beside (HORIZONTAL) each row.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int orientation;
    private final Paint paint = new Paint();

    public DividerItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
        paint.setColor(Color.LTGRAY);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == VERTICAL) {
                canvas.drawRect(child.getLeft(), child.getBottom() - 1, child.getRight(), child.getBottom(), paint);
            } else {
                canvas.drawRect(child.getRight() - 1, child.getTop(), child.getRight(), child.getBottom(), paint);
            }
        }
    }
}
