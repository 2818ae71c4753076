/*
 * Abstract fragment base that inflates the subclass's layout from getLayoutId, then calls
 * initViews with the new view and saved state, then initData, and keeps the view in rootView. The
 * other lifecycle overrides only call through to Fragment.
 */
package com.caldarel.uav.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    public View rootView;
    protected abstract int getLayoutId();
    protected abstract void initViews(View root,Bundle savedInstanceState);
    protected void initData() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews(rootView, savedInstanceState);
        initData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
