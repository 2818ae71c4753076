/*
 * Callbacks through which the login presenter reports permission, upload, download-progress, login
 * and save outcomes back to the login screen.
 */
package com.caldarel.uav.login.contract;

import com.caldarel.uav.mvp.BaseView;
import com.caldarel.uav.ui.login.bean.SydUpload;

public interface LoginCallback extends BaseView {

    void showPermissionResult(boolean granted);

    void onUploadResult(boolean success, SydUpload data);

    void onDownloadProgress(boolean finished, String message, int progress);

    void onLoginResult(boolean success, String message);

    void onSaveFinished(boolean saved, String message);
}
