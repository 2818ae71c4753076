/*
 * Binds EditLatLng points into rows of one text view, building each label and background from the
 * point's show and check flags; the Context is kept to resolve colors.
 */
package com.caldarel.uav.ui.map.ui.dialog.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.caldarel.uav.R;
import com.caldarel.uav.ui.map.bean.EditLatLng;
import com.caldarel.ui.SydTextView;
import com.caldarel.ui.adapter.BaseSydAdapter;

import java.util.List;
import java.util.Locale;

/**
 * 编辑地块边界的坐标点列表：每行显示序号和经纬度，选中的点高亮，它前后可插入中点的点标“+”
 */
public class EditLatLngAdapter extends BaseSydAdapter<EditLatLng, RecyclerView.ViewHolder> {

    private Context context;

    public EditLatLngAdapter(Context context, int layoutId, List<EditLatLng> data) {
        super(layoutId, data);
        this.context = context;
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder viewHolder, EditLatLng point, int position) {
        SydTextView text = viewHolder.itemView.findViewById(R.id.tv_item_edit_latlng);
        // The plus prefix appears only when show is set and check is not; numbering is 1-based,
        // and Locale.US keeps a dot as the decimal separator, so position 0 at 30.5, 120.25 prints
        // "1  30.5000000, 120.2500000".
        text.setText(String.format(Locale.US, "%s%d  %.7f, %.7f", point.isShow() && !point.isCheck() ? "+ " : "",
                position + 1, point.getLatLng().latitude, point.getLatLng().longitude));
        // Checked points get the selector background color, and all others get white.
        text.setBackgroundColor(context.getResources().getColor(point.isCheck()
                ? R.color.syd_switch_button_selector_background_color : R.color.white));
    }
}
