/*
 * Binds requirement cards that show name, address and notes. The card whose position equals
 * getMode() takes the selected color, and the rest take the plain background. When a binder is
 * set, it receives a fixed tag string instead of the bean or a view, so listeners identify the row
 * only through the holder and the position.
 */
package com.caldarel.uav.ui.map.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.caldarel.uav.R;
import com.caldarel.uav.ui.map.bean.SydRequirements;
import com.caldarel.ui.SydTextView;
import com.caldarel.ui.adapter.BaseSydAdapter;
import com.caldarel.ui.adapter.ItemViewHolder;

import util.Logger;

import java.util.List;

public class RequirementsAdapter extends BaseSydAdapter {

    private Context context;

    public RequirementsAdapter(Context context, int layoutId, List<SydRequirements.RequirementsBean> data) {
        super(layoutId, data);
        this.context = context;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder viewHolder, Object data, final int position) {

        SydRequirements.RequirementsBean requirementsBean = (SydRequirements.RequirementsBean) data;
        // A null entry returns before any view is touched, so the recycled card keeps its previous
        // text and color.
        if (requirementsBean == null) {
            Logger.debug("SydRequirementsRecycleAdapter", "requirementsBean is null");
            return;
        }
        Logger.debug("SydRequirementsRecycleAdapter", requirementsBean.toString());

        final CardView cardView = viewHolder.itemView.findViewById(R.id.cv_requirement);
        final SydTextView name = viewHolder.itemView.findViewById(R.id.tv_requirement_name);
        final SydTextView address = viewHolder.itemView.findViewById(R.id.tv_requirement_address);
        final SydTextView notes = viewHolder.itemView.findViewById(R.id.tv_requirement_notes);

        name.setText(requirementsBean.getName());
        address.setText(requirementsBean.getAddress());
        notes.setText(requirementsBean.getNotes());

        // Both branches set a background because a recycled card may still carry the highlight
        // from a previously selected row.
        if (position == getMode()) {
            cardView.setBackgroundColor(context.getResources().getColor(R.color.syd_switch_button_selector_background_color));
        } else {
            cardView.setBackgroundColor(context.getResources().getColor(R.color.syd_recycle_view_odd_number_background_color));
        }

        if (binder != null) {
            binder.bind((ItemViewHolder) viewHolder, "SydRequirementsRecycleAdapter", position);
        }
    }

}
