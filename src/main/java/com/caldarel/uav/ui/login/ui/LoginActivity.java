/*
 * Runs the login screen: it collects a user name and password, passes them to a LoginPresenter,
 * and reacts to the LoginCallback results the presenter sends back. onPageInit creates and
 * attaches the presenter, wires the buttons and starts permissions and presenter work. onAfterInit
 * then refills any saved login before binding the remember-name listener. An upgrade result opens
 * a dialog whose text view and progress bar are kept in fields for onDownloadProgress. A failed
 * login, the skip button and the upgrade cancel button all lead to the map through jumpToMap(0).
 */
package com.caldarel.uav.ui.login.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.caldarel.uav.R;
import com.caldarel.uav.SydApplication;
import com.caldarel.uav.util.DeviceUtils;
import com.caldarel.uav.util.StatusBarUtils;
import com.caldarel.uav.login.contract.LoginCallback;
import com.caldarel.uav.module.login.contract.presenter.LoginPresenter;
import com.caldarel.uav.support.AppUtils;
import com.caldarel.uav.ui.login.bean.SydUpload;
import com.caldarel.ui.MvpActivity;
import com.caldarel.ui.SydButton;
import com.caldarel.ui.SydCheckBox;
import com.caldarel.ui.SydEditText;
import com.caldarel.ui.SydImageView;
import com.caldarel.ui.SydTextView;
import com.caldarel.ui.click.ThrottledClickListener;
import com.caldarel.ui.dialog.BaseDialog;
import com.caldarel.ui.widget.SydNumberProgressBar;
import util.Logger;

/**
 * 登录界面.
 */
public class LoginActivity extends MvpActivity<LoginPresenter> implements LoginCallback {

    private SydCheckBox rememberCheckBox;/*记住用户名*/
    private SydEditText userNameEditText;/*用户名*/
    private SydEditText passwordEditText;/*密码*/
    /**
     * A long press on this icon loads a page into webView, but only while Wi-Fi is enabled.
     */
    private SydImageView iconImageView;
    private WebView webView;
    private SydButton loginButton;/*登录按钮*/
    private SydTextView upgradeTextView;/*升级提示文字*/
    private SydNumberProgressBar upgradeProgressBar;/*进度条*/
    private SydTextView developerTextView;/*开发模式*/

    /**
     * Builds the upgrade dialog at half the screen in each direction, e.g. a 1920x1080 display
     * gives 960x540. The text view and progress bar are kept in fields so onDownloadProgress can
     * update them later.
     */
    @SuppressLint("InflateParams")
    private void showUpgradeDialog(SydUpload upload) {
        // Because the view is inflated with a null root, the layout's own root size is ignored,
        // and the size set on the builder below applies instead.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_app_upload, null);
        upgradeTextView = view.findViewById(R.id.tv_app_upload);
        // The version is appended directly after the resource text, with nothing between them.
        String upgradeString = getResources().getString(R.string.detect_new_version) + upload.getVersion();
        upgradeTextView.setText(upgradeString);
        upgradeProgressBar = view.findViewById(R.id.npb_progress_upload);
        SydButton uploadButton = view.findViewById(R.id.btn_app_upload);
        SydButton cancelButton = view.findViewById(R.id.btn_app_upload_cancel);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        BaseDialog.Builder builder = new BaseDialog.Builder(this);
        builder.setCustomView(view);
        builder.setSize(displayMetrics.widthPixels / 2, displayMetrics.heightPixels / 2);
        builder.setScaleAnimation();
        builder.show();
        // An isForce of 0 keeps cancel usable. Any other value disables cancel and gives it the
        // pressed background, which leaves upgrade as the only choice.
        if (upload.getIsForce() == 0) {
            cancelButton.setEnabled(true);
            cancelButton.setBackground(getResources().getDrawable(R.drawable.syd_common_ui_button_gray_normal));
        } else {
            cancelButton.setEnabled(false);
            cancelButton.setBackground(getResources().getDrawable(R.drawable.syd_common_ui_button_gray_pressed));
        }
        // Starting the upload disables both buttons, so the user can neither cancel the download
        // nor start it twice.
        uploadButton.setOnClickListener((View v) -> {
            presenter.uploadInfo(upload);
            cancelButton.setEnabled(false);
            cancelButton.setBackground(getResources().getDrawable(R.drawable.syd_common_ui_button_gray_pressed));
            uploadButton.setEnabled(false);
        });
        // Cancel closes the dialog, restores the idle login text and goes to the map without
        // finishing this activity. Click listeners already run on the UI thread, so runOnUiThread
        // runs jumpToMap at once here.
        cancelButton.setOnClickListener((View v) -> {
            builder.cancel();
            loginButton.setText(SydApplication.getAppContext().getResources().getString(R.string.syd_login_land));
            runOnUiThread(() -> presenter.jumpToMap(0));
        });
    }

    /**
     * 记住用户名点击事件.
     *
     * @param checkBox 记住用户名{@link SydCheckBox}
     */
    private void bindRememberCheckListener(final SydCheckBox checkBox) {
        checkBox.setOnCheckedChangeListener((compoundButton, isCheck) -> {
            // The login is remembered or cleared only when both fields are filled. If either is
            // empty, ticking the box changes nothing that is stored.
            if (presenter != null && !TextUtils.isEmpty(userNameEditText.getText()) && !TextUtils.isEmpty(passwordEditText.getText())) {
                presenter.rememberLogin(isCheck, userNameEditText.getText().toString(), passwordEditText.getText().toString());
            }
        });
    }

    @Override
    protected void onPageInit(Bundle savedInstanceState) {
        // The skip button opens the map with no transition animation and closes the login screen.
        // It does nothing if presenter is null.
        findView(R.id.btn_skip).setOnClickListener(new ThrottledClickListener(v -> {
            if (presenter != null) {
                presenter.jumpToMap(0);
                overridePendingTransition(0, 0);
                finish();
            }
        }));
        // The presenter is created here, before the permission request and the helper setup below;
        // the skip listener above reads presenter only later, when it is clicked.
        presenter = new LoginPresenter(this);
        presenter.attachView(this);
        if (presenter.isViewAttached()) {
            presenter.initLoginHelper();
        }
        presenter.requestPermissions();
        userNameEditText = findView(R.id.et_user_name);
        passwordEditText = findView(R.id.et_pwd);
        rememberCheckBox = findView(R.id.cb_remember_name);
        SydTextView resetPassword = findView(R.id.tv_reset_password);
        resetPassword.setOnClickListener(new ThrottledClickListener(v -> {
            Logger.d("LoginActivity", "startActivity to LoginResetActivity.java");
            // Password reset only shows a toast; no activity is started.
            AppUtils.showToast("暂未开放");
        }));
        loginButton = findView(R.id.btn_login);
        // Throttled so quick repeat taps do not send several login requests. The button shows the
        // in-progress text until onLoginResult or the upgrade cancel resets it. If either field is
        // empty, the click only logs.
        loginButton.setOnClickListener(new ThrottledClickListener(v -> {
            Editable usrId = userNameEditText.getText();
            Editable passwd = passwordEditText.getText();
            if (presenter != null && !TextUtils.isEmpty(usrId) && !TextUtils.isEmpty(passwd)) {
                Logger.e("LoginActivity", "start login userName:", usrId.toString());
                loginButton.setText(SydApplication.getAppContext().getResources().getString(R.string.syd_login_landing));
                presenter.login(usrId.toString(), passwd.toString());
            } else {
                Logger.e("LoginActivity", "login error");
            }
        }));
        webView = findView(R.id.wv_activity_login);
        iconImageView = findView(R.id.iv_icon_activity_login);
        // With a plain WebViewClient, page loads stay inside this WebView instead of opening an
        // external browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        iconImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WifiManager wifiManager = (WifiManager) getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                    webView.loadUrl("http://192.168.0.225/gpio/1");
                }
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });

        developerTextView = findView(R.id.tv_login_developer);
        developerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The developer label calls presenter.onStop() directly; there is no null check
                // here.
                presenter.onStop();
            }
        });

        SydTextView sydTextView = findView(R.id.tv_app_version_activity_login);
        sydTextView.setText(DeviceUtils.getAppVersionName(SydApplication.getAppContext()));
        // onStart runs last, after every view field has been found.
        presenter.onStart();
    }

    @Override
    public void showPermissionResult(boolean isGrant) {
        Logger.d("LoginActivity", "write Storage permission:", isGrant);
    }

    @Override
    public void onUploadResult(boolean isUploadable, SydUpload upload) {
        if (!isUploadable) {
            return;
        }
        // Only the toast is posted through runOnUiThread. showUpgradeDialog runs on the calling
        // thread, so this callback needs to arrive on the UI thread.
        runOnUiThread(() -> Toast.makeText(this, "检测到新版本", Toast.LENGTH_SHORT).show());
        showUpgradeDialog(upload);
    }

    /**
     * The finished branch touches views directly, so that call has to come on the UI thread.
     * Progress calls are posted instead, and the text shows message meanwhile. The null
     * checks cover the case where no upgrade dialog was ever shown.
     */
    @Override
    public void onDownloadProgress(boolean finished, String message, int currentProgress) {
        if (finished) {
            if (upgradeProgressBar != null) {
                upgradeProgressBar.setProgress(currentProgress);
            }
            if (upgradeTextView != null) {
                upgradeTextView.setText("下载完成");
            }
        } else {
            runOnUiThread(() -> {
                if (upgradeProgressBar != null) {
                    upgradeProgressBar.setProgress(currentProgress);
                }
                if (upgradeTextView != null) {
                    upgradeTextView.setText(message);
                }
            });
        }
    }

    @Override
    public void onLoginResult(boolean isSuccess, String response) {
        // On success the login button keeps its in-progress text while the user info loads.
        if (isSuccess) {
            if (presenter != null) {
                presenter.loadUserInfo();
            }
        } else {
            Logger.d("LoginActivity", "login failed, nothing");
            // On failure the idle text is restored, the map is opened anyway, and this screen
            // finishes with the bottom-slide animation.
            loginButton.setText(SydApplication.getAppContext().getResources().getString(R.string.syd_login_land));
            if (presenter != null) {
                presenter.jumpToMap(0);
                overridePendingTransition(R.anim.dialog_from_bottom_anim_in, R.anim.dialog_from_bottom_anim_out);
                finish();
            }
        }
    }

    @Override
    public void onSaveFinished(boolean isSuccess, String response) {
        // Only a successful save shows its response; a failed save is silent.
        if (isSuccess) {
            Toast.makeText(this, response, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing presenter means callbacks arriving after destruction skip their null-checked
        // presenter calls.
        if (presenter != null) {
            presenter = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onAfterInit() {
        super.onAfterInit();
        // presenter is read without a null check, so it must already have been set by onPageInit.
        if (presenter.isRememberName()) {
            presenter.fillSavedLogin(userNameEditText, passwordEditText);
            rememberCheckBox.setChecked(true);
        }
        // The listener is bound after setChecked(true), so restoring the box does not call
        // rememberLogin again.
        bindRememberCheckListener(rememberCheckBox);
    }

    @Override
    protected void onResumed() {
        super.onResumed();
        StatusBarUtils.setStatusBarColor(this, R.color.black);
    }
}
