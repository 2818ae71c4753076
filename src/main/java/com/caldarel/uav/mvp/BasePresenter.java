package com.caldarel.uav.mvp;

/**
 * Presenter base. The view is held from attachView until detachView; the Mvp* views have no
 * destroy step and never call it.
 */
public abstract class BasePresenter<V extends BaseView> {
    protected V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public boolean isViewAttached() {
        return view != null;
    }
}
