/*
 * Base activity for the MVP pattern: it holds one presenter of type T, which subclasses assign,
 * and detaches it from the view when the activity is destroyed.
 */
package com.caldarel.ui;

import com.caldarel.uav.base.BasePermissionActivity;
import com.caldarel.uav.mvp.BasePresenter;
import com.caldarel.uav.mvp.BaseView;

public abstract class MvpActivity<T extends BasePresenter> extends BasePermissionActivity implements BaseView {
    protected T presenter;

    @Override
    protected void onDestroy() {
        // The presenter may never have been assigned, so the detach is skipped when it is null.
        if (null != presenter) {
            presenter.detachView();
        }
        super.onDestroy();
    }
}
