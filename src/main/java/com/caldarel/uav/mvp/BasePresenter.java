/*
 * Gives presenters a nullable view reference tied to the view's lifecycle.
 */
package com.caldarel.uav.mvp;

/**
 * Presenter base. The view is held from attachView until detachView, which MvpActivity and
 * MvpFragment call when they are destroyed; MvpLinearLayout has no destroy step and never calls it.
 */
public abstract class BasePresenter<V extends BaseView> {
    protected V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    /**
     * False before attachView and after detachView, when view is null; check it before using view.
     */
    public boolean isViewAttached() {
        return view != null;
    }
}
