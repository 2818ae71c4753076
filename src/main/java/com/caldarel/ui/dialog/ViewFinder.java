/*
 * Finds child views of one root view by id, caching each hit in a weak reference so repeat lookups
 * skip findViewById without keeping views alive. The root is either inflated from a layout or
 * given through setView; setText and setOnClickListener do nothing for ids with no match.
 */
package com.caldarel.ui.dialog;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class ViewFinder {
    private View view = null;
    //使用弱引用
    private SparseArray<WeakReference<View>> viewCache = new SparseArray<>();

    public ViewFinder() {
    }

    public ViewFinder(Context context, int layoutId) {
        this();
        view = LayoutInflater.from(context).inflate(layoutId, null);
    }

    public View getView() {
        return view;
    }

    public <T extends View> T findView(int viewId) {
        WeakReference<View> viewWeakReference = viewCache.get(viewId);
        View view = null;
        if (viewWeakReference != null) {
            view = viewWeakReference.get();
        }
        // A missing or cleared reference falls back to a fresh search; misses are not cached, so
        // they are searched again each time.
        if (view == null) {
            view = this.view.findViewById(viewId);
            if (view != null) {
                viewCache.put(viewId, new WeakReference<>(view));
            }
        }
        return (T) view;
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = findView(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public void setText(int viewId, CharSequence text) {
        TextView tv = findView(viewId);
        if (tv != null) {
            tv.setText(text);
        }
    }

    public void setView(View view) {
        this.view = view;
    }
}
