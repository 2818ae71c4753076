/*
 * Fills each row of the log dialog's list with one log string, then passes the holder, that string
 * and its position to the binder if one is set.
 */
package com.caldarel.uav.ui.map.ui.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.caldarel.uav.R;
import com.caldarel.ui.SydTextView;
import com.caldarel.ui.adapter.BaseSydAdapter;
import com.caldarel.ui.adapter.ItemViewHolder;

import java.util.List;

/**
 * 该适配器用于日志dialog
 */
public class LogAdapter extends BaseSydAdapter {

    /**
     * The context argument is not stored; only the layout and the list of log strings reach the
     * base adapter.
     */
    public LogAdapter(Context context, int layoutId, List<String> data) {
        super(layoutId, data);
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder viewHolder, Object data, final int position) {
        final String log = (String) data;
        final SydTextView textView = viewHolder.itemView.findViewById(R.id.tv_item_log_dialog);
        textView.setText(log);
        if (binder != null) {
            binder.bind((ItemViewHolder) viewHolder, log, position);
        }
    }
}
