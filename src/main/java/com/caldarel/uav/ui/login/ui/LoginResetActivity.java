/*
 * Sets up the password-reset screen, which so far only supplies its layout and applies a black
 * dark status bar. Its init hooks do nothing beyond calling the base class.
 */
package com.caldarel.uav.ui.login.ui;

import android.os.Bundle;

import com.caldarel.uav.R;
import com.caldarel.uav.util.StatusBarUtils;
import com.caldarel.uav.login.contract.LoginContract;
import com.caldarel.ui.MvpActivity;

/**
 * 重置密码Activity.
 */
public class LoginResetActivity extends MvpActivity implements LoginContract {

    @Override
    protected void onPageInit(Bundle savedInstanceState) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_reset;
    }

    @Override
    protected void onBeforeInit() {
        super.onBeforeInit();
    }

    @Override
    protected void onAfterInit() {
        super.onAfterInit();
    }

    @Override
    protected void onResumed() {
        super.onResumed();
        // Unlike the login screen, which uses setStatusBarColor, this screen uses the dark status
        // bar variant.
        StatusBarUtils.setStatusBarDarkColor(this, R.color.black);
    }
}
