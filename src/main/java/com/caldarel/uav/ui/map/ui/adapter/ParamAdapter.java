/*
 * Lists MAVLink parameter values as rows of index, parameter id and value. Rows alternate between
 * two background colors by position so neighbouring rows are easy to tell apart. When a binder is
 * set, it receives the ParamValue itself.
 */
package com.caldarel.uav.ui.map.ui.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import io.dronefleet.mavlink.common.ParamValue;

import com.caldarel.uav.R;
import com.caldarel.ui.SydTextView;
import com.caldarel.ui.adapter.BaseSydAdapter;
import com.caldarel.ui.adapter.ItemViewHolder;

import java.util.List;

public class ParamAdapter extends BaseSydAdapter {

    private Context context;

    public ParamAdapter(Context context, int layoutId, List<ParamValue> data) {
        super(layoutId, data);
        this.context = context;
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder viewHolder, Object data, final int position) {
        // Parity comes from the adapter position, so rows 0 and 2 share the even color and row 3
        // takes the odd one. The stripes stay regular however rows are recycled.
        if (position % 2 == 0) {
            viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.syd_recycle_view_even_number_background_color));
        } else {
            viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.syd_recycle_view_odd_number_background_color));
        }
        ParamValue param = (ParamValue) data;

        SydTextView index = viewHolder.itemView.findViewById(R.id.tv_param_index);
        SydTextView id = viewHolder.itemView.findViewById(R.id.tv_param_id);
        SydTextView value = viewHolder.itemView.findViewById(R.id.tv_param_value);
        index.setText(String.valueOf(param.paramIndex()));
        id.setText(param.paramId());
        // String.valueOf prints the float in Java's default form, so a value of 1 appears as 1.0.
        value.setText(String.valueOf(param.paramValue()));
        if (binder != null) {
            binder.bind((ItemViewHolder) viewHolder, param, position);
        }
    }

}
