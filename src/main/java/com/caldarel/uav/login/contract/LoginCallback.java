package com.caldarel.uav.login.contract;

import com.caldarel.uav.mvp.BaseView;
import com.caldarel.uav.ui.login.bean.SydUpload;

public interface LoginCallback extends BaseView {

    void showPermissionResult(boolean granted);

    void onUploadResult(boolean success, SydUpload data);

    void onLoginFinished(boolean requestData, String message, int jumpKey);

    void onLoginFailed(boolean success, String status);

    void onSaveFinished(boolean isLoginInfo, String errorMsg);
}
