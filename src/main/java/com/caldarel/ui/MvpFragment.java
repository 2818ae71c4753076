/*
 * Base fragment for the MVP pattern: it keeps a presenter of type T, which subclasses assign, and
 * detaches it in onDestroy before the superclass teardown runs.
 */
package com.caldarel.ui;

import com.caldarel.uav.base.BaseFragment;
import com.caldarel.uav.mvp.BasePresenter;
import com.caldarel.uav.mvp.BaseView;

public abstract class MvpFragment<T extends BasePresenter> extends BaseFragment implements BaseView {
    protected T presenter;

    @Override
    public void onDestroy() {
        // The null check covers subclasses that never created a presenter.
        if (null != presenter) {
            presenter.detachView();
        }
        super.onDestroy();
    }
}
