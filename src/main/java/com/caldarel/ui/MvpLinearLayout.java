/*
 * LinearLayout base for MVP views. Each constructor path ends in the three-argument constructor,
 * which inflates the layout given by getViewLayoutId(), lets the subclass bind views through
 * initView, adds the inflated tree to this layout and then calls onViewInflated. The presenter
 * field is only declared here; nothing in this class creates or detaches it.
 */
package com.caldarel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.caldarel.uav.mvp.BasePresenter;
import com.caldarel.uav.mvp.BaseView;

public abstract class MvpLinearLayout<T extends BasePresenter> extends LinearLayout implements BaseView {
    protected T presenter;

    public Context context;
    public View rootView;

    public MvpLinearLayout(Context context) {
        this(context, null);
    }
    public MvpLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public MvpLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // With attachToRoot false, inflate returns the layout's own root and this layout still has
        // no child from it; passing this as parent only lets the root get LinearLayout layout
        // params.
        rootView = LayoutInflater.from(context).inflate(getViewLayoutId(), this, false);
        // initView is called from the superclass constructor, so the subclass's field initializers
        // have not run yet; views must be looked up on rootView, because it is not yet a child of
        // this.
        initView(context);
        addView(rootView);
       onViewInflated(context);
    }

    protected abstract int getViewLayoutId();
    protected abstract void initView(Context context);
    /**
     * Optional hook, empty by default; when it runs, rootView has already been added to this
     * layout.
     */
    protected void onViewInflated(Context context){};
}
