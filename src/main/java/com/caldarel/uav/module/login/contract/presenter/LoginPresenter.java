/*
 * Presenter behind the login screen. It starts the map screen, requests storage and phone-state
 * permissions, fills and stores remembered credentials through AppPreferences, and hands login,
 * upload and version work to LoginHelper. initLoginHelper must run first. uploadInfo,
 * loadUserInfo, onStart and onStop skip silently while the helper is null, but rememberLogin and
 * login use it unguarded. Results reach the screen through the inherited view, a LoginCallback.
 */
package com.caldarel.uav.module.login.contract.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import util.LogDirectory;
import util.Logger;

import com.caldarel.uav.SydApplication;
import com.caldarel.uav.concurrent.TaskExecutor;
import com.caldarel.uav.mvp.BasePresenter;
import com.caldarel.uav.permission.PermissionDeniedHelper;
import com.caldarel.uav.permission.PermissionRationaleDialog;
import com.caldarel.uav.util.prefs.AppPreferences;
import com.caldarel.uav.config.AppConfig;
import com.caldarel.uav.login.contract.LoginCallback;
import com.caldarel.uav.login.contract.LoginService;
import com.caldarel.uav.login.update.LoginHelper;
import com.caldarel.uav.ui.login.bean.SydUpload;
import com.caldarel.uav.ui.login.ui.LoginActivity;
import com.caldarel.uav.ui.map.ui.SydMapActivity;
import com.caldarel.ui.SydEditText;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.PermissionRequest;

public class LoginPresenter extends BasePresenter<LoginCallback> implements LoginService {
    private static final String TAG = "d";
    private Activity activity;
    private LoginHelper loginHelper;

    public LoginPresenter(Activity activity) {
        this.activity = activity;
        Logger.i(TAG, "LoginServiceImpl constructor");
    }

    public void jumpToMap(int jumpType) {
        // Only a LoginActivity host starts the map, passing jumpType under the loginJumpKey extra;
        // any other host just logs.
        if (activity instanceof LoginActivity) {
            //地图界面
            Intent mapIntent = new Intent();
            mapIntent.putExtra("loginJumpKey", jumpType);
            mapIntent.setClass(activity, SydMapActivity.class);
            activity.startActivity(mapIntent);
            Logger.i(TAG, "login success, startActivity to SydMapActivity.java");
        } else {
            Logger.i(TAG, "login failed, startActivity to SydMapActivity.java");
        }
    }

    public void uploadInfo(SydUpload data) {
        if (loginHelper != null) loginHelper.startUpdateDownload(data);
    }

    public void fillSavedLogin(SydEditText etUserName, SydEditText etPassword) {
        // Both values fall back to empty strings when nothing was saved, so the fields are cleared
        // rather than left as they were.
        String userName = AppPreferences.getString(SydApplication.getAppContext(), "userName", "");
        String passWord = AppPreferences.getString(SydApplication.getAppContext(), "passWord", "");
        etUserName.setText(userName);
        etPassword.setText(passWord);
        // the stored password itself is never written to the log
        Logger.i(TAG, "isLoginInfo nameValue:", userName, ",passwordValue:", "******");
    }

    public void rememberLogin(boolean isChecked, String usernameValue, String passwordValue) {
        // The remember flag is stored first, then LoginHelper saves or clears the credentials;
        // both results are only logged.
        boolean beforeSave = AppPreferences.putBoolean(SydApplication.getAppContext(), "cbRememberName", isChecked);
        boolean rememberedLogin = loginHelper.rememberOrClearLoginInfo(isChecked, usernameValue, passwordValue);
        Logger.i(TAG, "isChecked:", isChecked, ",isSelected", beforeSave, "isSave:", rememberedLogin);
    }

    public void login(final String usernameValue, final String passwordValue) {
        // Invalid input returns before any background work; otherwise the request runs on
        // TaskExecutor, off the calling thread.
        if (!loginHelper.validateAccount(usernameValue, passwordValue)) {
            Logger.w(TAG, "onLogin is false");
            return;
        }
        TaskExecutor.getInstance().execute(() -> {
                    String url = "http://cloud.service.example:8088/api/app/getLoginInfo";
                    Logger.i(TAG, "onLogin url:", url);
                    loginHelper.requestLoginInfo(usernameValue, passwordValue);
        });
    }

    public void loadUserInfo() {
        if (loginHelper != null) loginHelper.checkUploadVersion(AppConfig.token);
    }

    public void requestPermissions() {
        // Only a LoginActivity host asks for permissions; other hosts get no request and no
        // callback.
        if (activity instanceof LoginActivity) {
            PermissionRequest permissionRequest = AndPermission.with(activity).runtime()
                    .permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
            permissionRequest.rationale(new PermissionRationaleDialog());
            permissionRequest.onGranted(permissions -> {
                // The log directory is set up only after the grant, and then the view is told
                // true.
                LogDirectory.getInstance().init();
                if (view != null)
                    view.showPermissionResult(true);
            });
            permissionRequest.onDenied(permissions ->
            {
                // A denial reports false only when some permission is permanently denied, after
                // PermissionDeniedHelper's dialog is shown; an ordinary denial leaves the view
                // with no result.
                if (AndPermission.hasAlwaysDeniedPermission(activity, permissions)) {
                    PermissionDeniedHelper.showAlwaysFailedDialog(activity, permissions);
                    if (view != null)
                        view.showPermissionResult(false);
                }
            });
            permissionRequest.start();
        }
    }

    public boolean isRememberName() {
        // Defaults to false when the flag was never saved.
        return AppPreferences.getBoolean(SydApplication.getAppContext(), "cbRememberName", false);
    }

    public void initLoginHelper() {
        // Passes the view as it is at this moment, so the helper does not see a view attached
        // later; each call replaces any earlier helper.
        loginHelper = new LoginHelper(activity, view);
    }

    public void onStart() {
        if (loginHelper != null) loginHelper.syncBluetoothAgreement();
    }

    public void onStop() {
        if (loginHelper != null) loginHelper.countDeveloperModeTap();
    }
}
