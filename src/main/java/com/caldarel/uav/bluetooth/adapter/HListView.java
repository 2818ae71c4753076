/*
 * ListView that lays out every item at full height instead of scrolling within a limited height.
 */
package com.caldarel.uav.bluetooth.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 支持wrap_content的listview
 */
public class HListView extends ListView {
    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以最大高度测量，使全部条目展开
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 is used because a measure spec keeps its mode in the top two
        // bits, so the size has to fit in the remaining 30.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
