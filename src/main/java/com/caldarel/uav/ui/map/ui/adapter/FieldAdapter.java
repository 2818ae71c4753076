/*
 * Binds field survey cards that show the field name, crop type and area in mu, with Chinese
 * labels. The card at the position returned by getMode() gets the selected color, and every other
 * card gets the plain background. When a binder is set, it receives the name text view rather than
 * the bean.
 */
package com.caldarel.uav.ui.map.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.caldarel.uav.R;
import com.caldarel.uav.ui.map.bean.SydFieldResponse;
import com.caldarel.ui.SydTextView;
import com.caldarel.ui.adapter.BaseSydAdapter;
import com.caldarel.ui.adapter.ItemViewHolder;

import util.Logger;

import java.text.DecimalFormat;
import java.util.List;

public class FieldAdapter extends BaseSydAdapter {

    private Context context;

    public FieldAdapter(Context context, int layoutId, List<SydFieldResponse.FieldSurveysBean> data) {
        super(layoutId, data);
        this.context = context;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder viewHolder, Object data, final int position) {

        SydFieldResponse.FieldSurveysBean fieldSurveysBean = (SydFieldResponse.FieldSurveysBean) data;
        // A null entry returns early, leaving the recycled card showing its previous contents.
        if (fieldSurveysBean == null) {
            Logger.debug("SydFieldRecycleAdapter", "requirementsBean is null");
            return;
        }
        Logger.debug("SydFieldRecycleAdapter", fieldSurveysBean.toString());

        final CardView cardView = viewHolder.itemView.findViewById(R.id.cv_count);
        final SydTextView name = viewHolder.itemView.findViewById(R.id.tv_field_name);
        final SydTextView crop = viewHolder.itemView.findViewById(R.id.tv_field_notes);
        final SydTextView area = viewHolder.itemView.findViewById(R.id.tv_field_size);

        name.setText("地块名：" + fieldSurveysBean.name);
        crop.setText("作物：" + fieldSurveysBean.cropType);
        // Uses two fixed decimals with grouping, so a workArea of 1234.5 prints as 1,234.50 under
        // an English locale before the mu suffix is added.
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
        area.setText("大小：" + decimalFormat.format(fieldSurveysBean.workArea) + "亩");

        // Selection is matched by position, not by item, so inserting or removing rows changes
        // which field looks selected until getMode() changes.
        if (position == getMode()) {
            cardView.setBackgroundColor(context.getResources().getColor(R.color.syd_switch_button_selector_background_color));
        } else {
            cardView.setBackgroundColor(context.getResources().getColor(R.color.syd_recycle_view_odd_number_background_color));
        }

        if (binder != null) {
            binder.bind((ItemViewHolder) viewHolder, name, position);
        }
    }

}
