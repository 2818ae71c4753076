// Stand-in for androidx.viewpager.widget.ViewPager (an AAR only): the app only asks whether a view's parent is one,
// so it is a bare container that lays nothing out.
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class ViewPager extends ViewGroup {

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lays out no pages, unlike the library's ViewPager.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
