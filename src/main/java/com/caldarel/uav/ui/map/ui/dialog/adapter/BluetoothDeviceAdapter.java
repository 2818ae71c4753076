/*
 * Binds SearchResult items from a Bluetooth scan into rows of the given layout, which must contain
 * both text views looked up in bindViewHolder.
 */
package com.caldarel.uav.ui.map.ui.dialog.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.caldarel.uav.R;
import com.caldarel.ui.SydTextView;
import com.caldarel.ui.adapter.BaseSydAdapter;
import com.inuker.bluetooth.library.search.SearchResult;

import java.util.List;

/**
 * 搜索到的蓝牙设备列表：每行显示设备名和地址
 */
public class BluetoothDeviceAdapter extends BaseSydAdapter<SearchResult, RecyclerView.ViewHolder> {

    public BluetoothDeviceAdapter(Context context, int layoutId, List<SearchResult> data) {
        super(layoutId, data);
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder viewHolder, SearchResult device, int position) {
        // Views are looked up by id on every bind, so the layout passed in must hold both ids or
        // these lookups return null.
        SydTextView name = viewHolder.itemView.findViewById(R.id.syd_tv_bluetooth_name);
        SydTextView address = viewHolder.itemView.findViewById(R.id.syd_tv_bluetooth_address);
        name.setText(device.getName());
        address.setText(device.getAddress());
    }
}
