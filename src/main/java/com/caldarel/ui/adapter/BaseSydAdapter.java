/*
 * Adapts a list of items to RecyclerView rows, optionally framed by one header row and one footer
 * row, each inflated from its own layout. Row count, row kind and item index all follow from
 * whether headerLayoutId and footerLayoutId differ from -1. The subclass binds content rows
 * through bindViewHolder, while the adapter itself handles their clicks: the item index stored in
 * each row view's tag is what the click and long-click listeners receive.
 */
package com.caldarel.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import util.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSydAdapter<T, VH extends RecyclerView.ViewHolder> extends
        RecyclerView.Adapter<VH> implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Backing list held by reference and never copied, so changes the caller makes to it show
     * after a notify call.
     */
    private List<T> items;
    private int itemLayoutId;

    private int mode;

    public ItemBinder binder;

    private ItemViewHolder lastHolder;
    //HeaderView布局
    private int headerLayoutId = -1;
    //FooterView布局
    private int footerLayoutId = -1;

    //Item的点击事件
    private OnItemClickListener itemClickListener;
    //Item的长按事件
    private OnItemLongClickListener itemLongClickListener;




    protected abstract void bindViewHolder(VH vh, T item, int position);

    /**
     * @param itemLayoutId 显示的layout layout必须不为空
     * @param items        数据源
     */
    public BaseSydAdapter(int itemLayoutId, List<T> items) {
        // A null list becomes an empty list, so getItemCount and items.get never see null.
        this.items = items == null ? new ArrayList<T>() : items;
        // A layout id of 0 is rejected here, before any row can be inflated.
        if (itemLayoutId == 0)
            throw new NullPointerException("请设置Item资源id");
        this.itemLayoutId = itemLayoutId;
    }

    @Override
    public int getItemCount() {
        // Adds one slot for each of header and footer in use: 3 items with both give 5 rows, with
        // only a header 4.
        if (headerLayoutId != -1 && footerLayoutId != -1)
            return items.size() + 2;
        else if (headerLayoutId != -1 || footerLayoutId != -1)
            return items.size() + 1;
        else
            return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }


    public void setItems(List<T> items) {
        // null clears the list, as in the constructor.
        this.items = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        int type = ItemType.ITEM_TYPE_CONTENT;
        // With both header and footer set the count is at least 2, so position 0 and the last
        // position never coincide. Example: header only and 2 items gives position 0 as header and
        // positions 1 and 2 as content.
        if (position == 0 && headerLayoutId != -1)
            type = ItemType.ITEM_TYPE_HEADER;
        if (position == getItemCount() - 1 && footerLayoutId != -1)
            type = ItemType.ITEM_TYPE_FOOTER;
        return type;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case ItemType.ITEM_TYPE_CONTENT:
                view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
                break;
            case ItemType.ITEM_TYPE_HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(headerLayoutId, parent, false);
                break;
            case ItemType.ITEM_TYPE_FOOTER:
                view = LayoutInflater.from(parent.getContext()).inflate(footerLayoutId, parent, false);
                break;
        }

        lastHolder = new ItemViewHolder(view);
        return (VH) lastHolder;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Header and footer rows stay as inflated, with no binding and no listeners.
        switch (holder.getItemViewType()) {
            case ItemType.ITEM_TYPE_CONTENT:
                holder.itemView.setOnClickListener(this);
                holder.itemView.setOnLongClickListener(this);
                // With a header, adapter position 1 is decremented to item index 0 before being
                // stored as the tag; without a header the position already is the index.
                holder.itemView.setTag(headerLayoutId == -1 ? position : --position);
                // Uses the shifted position, so bindViewHolder receives the item index too.
                bindViewHolder(holder, items.get(position), position);
                break;
            case ItemType.ITEM_TYPE_HEADER:
            case ItemType.ITEM_TYPE_FOOTER:
                break;
            default:
                Logger.w("BaseSydAdapter", "default");
        }

    }

    public List<T> getItems() {
        return items;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }


    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // The tag holds the item index set in onBindViewHolder, so the listener receives an
            // index into items, not the adapter position.
            int position = (int) v.getTag();
            itemClickListener.onItemClick(position, v);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (itemLongClickListener != null) {
            int position = (int) v.getTag();
            return itemLongClickListener.onItemLongClick(position, v);
        }
        return false;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(int position, View view);
    }

    /**
     * Distinct values returned by getItemViewType and switched on when creating and binding, so
     * RecyclerView keeps holders of each kind apart.
     */
    interface ItemType {
        int ITEM_TYPE_CONTENT = 870371;  //内容
        int ITEM_TYPE_HEADER = 870372; //头部
        int ITEM_TYPE_FOOTER = 870373; //尾部
    }
    public interface ItemBinder {
        <T> void bind(ItemViewHolder itemViewHolder, T item, int position);
    }
}
