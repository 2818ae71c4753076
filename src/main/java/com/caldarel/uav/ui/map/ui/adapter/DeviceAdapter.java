/*
 * Binds device rows in a list. Each row shows the device type name, its serial number, and an
 * online or offline label in green or a second color. The whole row is tinted when the device is
 * marked checked. The optional binder from the base adapter runs last, so it can attach handlers
 * to the holder after the row is drawn, and it receives the device bean itself.
 */
package com.caldarel.uav.ui.map.ui.adapter;

import android.content.Context;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.caldarel.uav.R;
import com.caldarel.uav.ui.map.bean.SydDevices;
import com.caldarel.ui.SydTextView;
import com.caldarel.ui.adapter.BaseSydAdapter;
import com.caldarel.ui.adapter.ItemViewHolder;

import util.Logger;

import java.util.List;

public class DeviceAdapter extends BaseSydAdapter {

    private Context context;

    public DeviceAdapter(Context context, int layoutId, List<SydDevices.DeviceBean> data) {
        super(layoutId, data);
        this.context = context;
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder viewHolder, Object data, final int position) {

        SydDevices.DeviceBean deviceBean = (SydDevices.DeviceBean) data;
        // A null entry returns before any view is touched, so the recycled row keeps whatever text
        // and colors it last showed.
        if (deviceBean == null) {
            Logger.debug("SydDeviceRecycleAdapter", "deviceBean is null");
            return;
        }
        Logger.debug("SydDeviceRecycleAdapter", deviceBean.toString());

        final LinearLayout parentLayout = viewHolder.itemView.findViewById(R.id.ll_param_parent);
        final SydTextView index = viewHolder.itemView.findViewById(R.id.tv_param_index);
        final SydTextView id = viewHolder.itemView.findViewById(R.id.tv_param_id);
        final SydTextView value = viewHolder.itemView.findViewById(R.id.tv_param_value);

        index.setText(deviceBean.getTypeName());
        id.setText(deviceBean.getUavSn());
        if (deviceBean.isOnline()) {
            value.setText(context.getResources().getString(R.string.cloud_online));
            value.setTextColor(context.getResources().getColor(R.color.green_deep_color));
        } else {
            value.setText(context.getResources().getString(R.string.cloud_offline));
            value.setTextColor(context.getResources().getColor(R.color.colorPicOver));
        }

        // The checked flag is read from the bean on every bind, so the highlight follows the data
        // each time the row is rebound; both branches set a color because recycled rows may still
        // carry the tint.
        if (deviceBean.isChecked()) {
            parentLayout.setBackgroundColor(context.getResources().getColor(R.color.color_21b139));
        } else {
            parentLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        if (binder != null) {
            binder.bind((ItemViewHolder) viewHolder, deviceBean, position);
        }
    }

}
