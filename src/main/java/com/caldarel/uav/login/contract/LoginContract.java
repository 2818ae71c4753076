/*
 * Login view contract that adds nothing beyond BaseView.
 */
package com.caldarel.uav.login.contract;

import com.caldarel.uav.mvp.BaseView;

public interface LoginContract extends BaseView {
}
