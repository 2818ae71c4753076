/*
 * Drives login, the version check and the update download for a screen implementing LoginCallback,
 * and reports outcomes through that callback. Login takes two requests. requestLoginInfo fetches
 * the user record and salt, and handleLoginResponse passes a success on to requestLoginToken. That
 * method derives an auth digest from the password and salt and posts it. handleTokenResponse then
 * stores the returned tokens in AppConfig and may save the credentials. checkUploadVersion asks
 * whether an update exists. startUpdateDownload asks for storage permission, downloads the file on
 * a worker thread and launches the installer.
 */
package com.caldarel.uav.login.update;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.caldarel.uav.R;
import com.caldarel.uav.SydApplication;
import com.caldarel.uav.bluetooth.BluetoothClientManager;
import com.caldarel.uav.util.DeviceUtils;
import com.caldarel.uav.common.util.crypto.CryptoUtils;
import com.caldarel.uav.util.prefs.AppPreferences;
import com.caldarel.uav.config.AppConfig;
import com.caldarel.uav.login.contract.LoginCallback;
import com.caldarel.uav.rtk.CurrentDevice;
import com.caldarel.uav.support.AppUtils;
import com.caldarel.uav.ui.login.bean.SydCheckVersion;
import com.caldarel.uav.ui.login.bean.SydLoginAuth;
import com.caldarel.uav.ui.login.bean.SydLoginInfo;
import com.caldarel.uav.ui.login.bean.SydLoginToken;
import com.caldarel.uav.ui.login.bean.SydUpload;
import com.caldarel.uav.ui.login.ui.LoginActivity;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.PermissionRequest;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import util.Logger;

import java.io.File;
import java.util.Arrays;

public class LoginHelper {
    private static final String TAG = "e";
    private Activity activity;
    private LoginCallback view;
    /**
     * Counts down developer-mode taps; see countDeveloperModeTap for how it is used.
     */
    private int devModeCountdown=4;

    public LoginHelper(Activity activity, LoginCallback view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * The file is written under the external storage root, so read and write storage permission
     * are requested first. On denial the result is only logged and the view hears nothing.
     */
    public void startUpdateDownload(SydUpload sydUpload) {
        PermissionRequest request = AndPermission.with(activity)
            .runtime()
            .permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        request.onGranted(data -> {
            // 权限申请成功回调。
            new UpdateDownloader(activity, view, sydUpload).start();
        });
        request.onDenied(data -> {
            // 未获得权限时打印日志
            Logger.w("未获得权限" + data.toString());
        });
        request.start();
    }

    /**
     * Thread that downloads the update into a fixed folder under external storage and installs it
     * after a complete download. It keeps its own references to the context, view and update data
     * it was given.
     */
    private class UpdateDownloader extends Thread {
        private LoginCallback view;
        private SydUpload sydUpload;
        private Context context;

        public UpdateDownloader(Context context, LoginCallback view, SydUpload sydUpload) {
            this.context = context;
            this.view = view;
            this.sydUpload = sydUpload;
        }

        @Override
        public void run() {
            super.run();
            String path = Environment.getExternalStorageDirectory() + "/vendor/";
            // the file is kept in the folder whatever the version's name holds
            String fileName = new File("VENDOR_" + sydUpload.getVersion() + ".apk").getName();
            GetRequest request = OkGo.get(sydUpload.getUrl());
            // The context is used as the request tag, which is the key OkGo's cancelTag uses to
            // cancel this download.
            request.tag(context);
            request.execute(new FileCallback(path, fileName) {
                // Set only by onSuccess and read by onFinish, which OkGo calls after either
                // onSuccess or onError.
                private boolean downloaded;

                @Override
                public void onStart(Request<File, ? extends Request> request) {
                    super.onStart(request);
                    if (view == null) {
                        Logger.i(TAG, "mView is null");
                        return;
                    }
                    view.onDownloadProgress(false, "开始下载", 0);
                }

                @Override
                public void downloadProgress(Progress progress) {
                    super.downloadProgress(progress);
                    // Sizes and speed are divided by 1000, so the text shows roughly kilobytes and
                    // kilobytes per second.
                    String currentProgress = "当前下载了:" + progress.currentSize / 1000 + ",总共有:" + progress.totalSize / 1000 + ",下载速度为:" + progress.speed / 1000;
                    Logger.i("EasyHttpActivity", currentProgress);
                    if (view == null) {
                        Logger.i(TAG, "mView is null");
                        return;
                    }
                    // Multiplying before dividing keeps integer precision. For example, 2,500,000
                    // of 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25 percent.
                    view.onDownloadProgress(false, currentProgress, (int) (progress.currentSize * 100 / progress.totalSize));
                }

                @Override
                public void onSuccess(Response<File> response) {
                    Logger.d("EasyHttpActivity", "下载完成");
                    downloaded = true;
                    if (view == null) {
                        Logger.i(TAG, "mView is null");
                        return;
                    }
                    view.onDownloadProgress(true, "下载完成", 100);
                }

                @Override
                public void onError(Response<File> response) {
                    super.onError(response);
                    view.onDownloadProgress(false, "下载错误", 0);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // a failed or cut-off download has told its error (onError) and is not installed
                    if (!downloaded) {
                        return;
                    }
                    if (view == null) {
                        Logger.i(TAG, "mView is null");
                        return;
                    }
                    // Completion is reported once more just before the file is handed to the
                    // installer.
                    view.onDownloadProgress(true, "下载完成", 100);

                    // 安装apk
                    installApk(context, new File(path, fileName));
                }
            });
        }
    }

    /**
     * 安装新版本
     */
    private void installApk(Context context, File file) {
        if (file == null) return;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Logger.i(TAG, "我是7.0手机");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri contentUri = FileProvider.getUriForFile(context, "com.vendor.fileprovider", file);
            // addFlags comes after setFlags, so NEW_TASK is kept. Calling setFlags after this line
            // would wipe the read grant the installer needs.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            Logger.i(TAG, "我是6.0手机");
            if (TextUtils.isEmpty(file.getPath())) {
                return;
            }
            intent.setDataAndType(Uri.parse("file://" + file.getPath()), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 检查新版本
     */
    public void checkUploadVersion(String token) {
        SydCheckVersion checkVersion = new SydCheckVersion();
        checkVersion.setImei(DeviceUtils.getDeviceImei(SydApplication.getAppContext()));
        checkVersion.setModuleName("APP.");
        checkVersion.setVersion(DeviceUtils.getAppVersionName(SydApplication.getAppContext()));
        checkVersion.setTimestamp(System.currentTimeMillis());
        String json = JSON.toJSONString(checkVersion);
        Logger.i(TAG, "checkUpload request body:", json);
        PostRequest request = OkGo.post("http://cloud.vendor.example:8088/api/app/checkVersion");
        request.tag("checkUpload");
        request.headers("token", token);
        request.headers("Content-Type", "application/json; charset=utf-8");
        request.upJson(json);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                int code = response.code();
                // an empty body parses to nothing: no update, as an answer without one
                if (code == 200 && !TextUtils.isEmpty(response.body())) {
                    SydUpload sydUpload = JSON.parseObject(response.body(), SydUpload.class);
                    Logger.i(TAG, "check upload sydUpload:", sydUpload.toString());
                    // Both fields must be present, because the downloader fetches the URL and
                    // names the saved file after the version.
                    if (view != null && !TextUtils.isEmpty(sydUpload.getUrl())
                        && !TextUtils.isEmpty(sydUpload.getVersion())) {
                        view.onUploadResult(true, sydUpload);
                        return;
                    }
                }
                // Any reply without usable update data ends here, a 200 included, with isSuccess
                // false and the HTTP status message as text.
                showLoginMessage(false, response.message());
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Logger.i(TAG, "login onError:", response.code());
                showLoginMessage(false, response.message());
            }
        });
    }

    /**
     * Only checks that both fields are non-empty. On failure it reports through showLoginMessage
     * and returns false, so the caller should stop there.
     */
    public boolean validateAccount(String userName, String passWord) {
        boolean isValidate=true;
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(passWord)) {
            Logger.i(TAG, "userName is empty or passWord is empty");
            showLoginMessage(false,activity.getResources().getString(R.string.account_empty));
            isValidate=false;
        }
        return isValidate;
    }

    /**
     * Returns true only when remembering and both preference writes succeed. Clearing always
     * returns false, and so does a failed save.
     */
    public boolean rememberOrClearLoginInfo(boolean isRemember, String userName, String passWord) {

        if (isRemember) {
            boolean isNameSave = AppPreferences.putString(SydApplication.getAppContext(), "userName", userName);
            boolean isPwdSave = AppPreferences.putString(SydApplication.getAppContext(), "passWord", passWord);
            Logger.i(TAG, "saveLoginInfo save:", "userName isSave:", isNameSave, ",password isSave:", isPwdSave);
            if (isNameSave && isPwdSave) {
                if (view != null) {
                    if (activity instanceof LoginActivity) {
                        // onSaveFinished is sent only when the host is a LoginActivity, and it
                        // runs on that activity's UI thread.
                        activity.runOnUiThread(() -> view.onSaveFinished(true, "已保存"));
                    }
                }
                return true;
            }
        } else {
            boolean isNameClear = AppPreferences.putString(SydApplication.getAppContext(), "userName", "");
            boolean isPwdClear = AppPreferences.putString(SydApplication.getAppContext(), "passWord", "");
            boolean isPhoneClear = AppPreferences.putString(SydApplication.getAppContext(), "phone", "");
            // Clearing also resets the phone to empty and the stored userId to -1, not just the
            // name and password.
            boolean isUserIdClear = AppPreferences.putInt(SydApplication.getAppContext(), "userId", -1);
            Logger.i(TAG, "saveLoginInfo clear:", "userName isSave:", isNameClear,
                ",userId isSave:", isUserIdClear,
                ",password isSave:", isPwdClear,
                ",phone isSave:", isPhoneClear);
        }
        return false;
    }
    public void syncBluetoothAgreement() {
        // When the flag has never been stored it defaults to true, which puts the Bluetooth client
        // in socket mode.
        boolean isLocalAgree = AppPreferences.getBoolean(activity, "isLocalBluetoothArgeement", true);
        BluetoothClientManager.getInstance().setSocketMode(isLocalAgree);
    }

    /**
     * First step of login. The user name is sent as both phone and userName, along with a
     * timestamp. The password is not sent here; it is only carried forward to the response
     * handler.
     */
    public void requestLoginInfo(String userName, String password) {
        GetRequest request = OkGo
            .get("http://cloud.vendor.example:8088/api/app/getLoginInfo")
            .params("phone", userName)
            .params("userName", userName)
            .params("timestamp", System.currentTimeMillis())
            .tag("request");
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                handleLoginResponse(response, password);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Logger.w(TAG, "request onError:", response.code());
                // Every network error shows the timeout message, whatever its actual cause.
                showLoginMessage(false,activity.getResources().getString(R.string.login_timeout));
            }
        });
    }

    /**
     * 登录响应
     */
    private void handleLoginResponse(Response<String> response, String password) {
        // A 200 status with body code 0 moves on to requestLoginToken. A nonzero body code is
        // mapped to a string resource, and unknown codes get login_fail. A non-200 status shows
        // the raw body as the message.
        String json = response.body();
        int code = response.code();
        if (code == 200) {
            Logger.i(TAG, "request onSuccess:", json);
            SydLoginInfo loginInfo = JSON.parseObject(json, SydLoginInfo.class);
            if (loginInfo != null) {
                if (loginInfo.getCode() == 0) {
                    requestLoginToken(password, loginInfo);
                } else {
                    int resId;
                    if (loginInfo.getCode() == 3001) {
                        resId = R.string.user_not_exist;
                    } else if (loginInfo.getCode() == 3002) {
                        resId = R.string.user_password_error;
                    } else if (loginInfo.getCode() == 3003) {
                        resId = R.string.user_locked;
                    } else if (loginInfo.getCode() == 3004) {
                        resId = R.string.user_locked_by_admin;
                    } else if (loginInfo.getCode() == 9999) {
                        resId = R.string.system_error;
                    } else if (loginInfo.getCode() == 500) {
                        resId = R.string.user_locked_3_times;
                    }else {
                        resId=R.string.login_fail;
                    }
                    showLoginMessage(false,activity.getResources().getString(resId));


                }
                Logger.i(TAG, "request onSuccess:", loginInfo.toString());
            } else {
                Logger.w(TAG, "request onSuccess loginInfo is null");
                showLoginMessage(false,activity.getResources().getString(R.string.login_failed_server_return_null));
            }
        } else {
            Logger.w(TAG, "request onSuccess:", json, ",", response.code());
            showLoginMessage(false,json);
        }
    }

    /**
     * 获取登录token
     */
    private void requestLoginToken(String password, SydLoginInfo loginInfo) {
        // The salt holds two ';'-separated parts. The first is appended to the password before
        // hashing and the second becomes the AES key.
        if (TextUtils.isEmpty(loginInfo.getSalt())) {
            showLoginMessage(false,"Salt is empty");
            return;
        }
        // The same value is sent as the timestamp and appended to both slices below.
        long millis = System.currentTimeMillis();
        SydLoginAuth auth = new SydLoginAuth();
        auth.setImei(DeviceUtils.getDeviceImei(SydApplication.getAppContext()));
        // This placeholder is replaced by the digest before sending, and the failure branch
        // returns early, so the salt itself is never posted as auth.
        auth.setAuth(loginInfo.getSalt());
        auth.setTimestamp(millis);
        auth.setUserId(loginInfo.getUserId());
        String[] split = loginInfo.getSalt().split(";");
        // prepare gives 128 hex characters, which are 128 UTF-8 bytes. PKCS5 padding adds a full
        // 16-byte block to make 144 bytes, so encode returns 288 hex characters. An empty result
        // means encryption failed.
        String encryptAuth = CryptoUtils.encode(CryptoUtils.prepare(password + split[0]), split[1]);
        if (!TextUtils.isEmpty(encryptAuth)) {
            // Two slices of the 288-character hex text, each with the timestamp appended. Their
            // MD5 digests of 32 hex characters each are joined into a 64-character auth value.
            String part1 = encryptAuth.substring(0, 127);
            String part2 = encryptAuth.substring(128, 256);
            String part3 = part1 + millis;
            String part4 = part2 + millis;
            auth.setAuth(CryptoUtils.encodePart(part3) + CryptoUtils.encodePart(part4));
        } else {
            Logger.w(TAG, "login encryptAuth is empty");
            showLoginMessage(false,"encryptAuth is empty");
            return;
        }
        String json = JSON.toJSONString(auth);
        Logger.i(TAG, "login request body:");
        PostRequest request = OkGo.post("http://cloud.vendor.example:8088/api/app/login");
        request.tag("login");
        request.upJson(json);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The password and the first response are passed on so handleTokenResponse can
                // save them if remembering is on.
                handleTokenResponse(response, password, loginInfo);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Logger.i(TAG, "login onError:", response.code());
                showLoginMessage(false,activity.getResources().getString(R.string.login_timeout));
            }
        });
    }

    /**
     * 登录请求响应
     */
    private void handleTokenResponse(Response<String> response, String password, SydLoginInfo loginInfo) {
        String json = response.body();
        int code = response.code();
        // A 200 status with body code 0 stores the session in AppConfig, may save the credentials,
        // then reports success. Other body codes map to the same messages as handleLoginResponse,
        // and a non-200 status shows the raw body.
        if (code == 200) {
            SydLoginToken sydLoginToken = JSON.parseObject(json, SydLoginToken.class);
            if (sydLoginToken != null ) {
                if (sydLoginToken.getCode() == 0) {
                    Logger.i("login jumpToMain");

                    // These are stored before the success message is posted, so whatever reacts to
                    // onLoginResult finds them already set.
                    AppConfig.devicePath = sydLoginToken.getRToken();
                    AppConfig.token = sydLoginToken.getToken();
                    AppConfig.userId = loginInfo.getUserId();
                    Logger.i(TAG, "login onSuccess:");


                    String[] userNames= activity.getResources().getStringArray(R.array.user_name);
                    // Requires an exact, case-sensitive match with an entry in the resource array;
                    // a null user name never matches.
                    AppConfig.isNamedUser = Arrays.asList(userNames).contains(loginInfo.getUserName());

                    // The checkbox preference defaults to false, so credentials are saved only
                    // when it was explicitly stored as true.
                    boolean isRemember = AppPreferences.getBoolean(SydApplication.getAppContext(), "cbRememberName", false);
                    if (isRemember) {
                        saveLoginInfo(password, loginInfo);
                    }
                    showLoginMessage(true,"登录成功");
                }else {
                    int resId;
                    if (sydLoginToken.getCode() == 3001) {
                        resId = R.string.user_not_exist;
                    } else if (sydLoginToken.getCode() == 3002) {
                        resId = R.string.user_password_error;
                    } else if (sydLoginToken.getCode() == 3003) {
                        resId = R.string.user_locked;
                    } else if (sydLoginToken.getCode() == 3004) {
                        resId = R.string.user_locked_by_admin;
                    } else if (sydLoginToken.getCode() == 9999) {
                        resId = R.string.system_error;
                    } else if (sydLoginToken.getCode() == 500) {
                        resId = R.string.user_locked_3_times;
                    }else {
                        resId = R.string.login_fail;
                    }
                    showLoginMessage(false,activity.getResources().getString(resId));
                }
            } else {
                showLoginMessage(false,activity.getResources().getString(R.string.login_failed_server_return_null));
            }
        } else {
            Logger.i(TAG, "login onSuccess:", json, ":", response.code());
            showLoginMessage(false,json);
        }
    }


    /**
     * Stores the server's user name, phone and id together with the typed password. The write
     * results are only logged and never reported.
     */
    private void saveLoginInfo(String password, SydLoginInfo loginInfo) {
        boolean isNameSave = AppPreferences.putString(SydApplication.getAppContext(), "userName", loginInfo.getUserName());
        boolean isPwdSave = AppPreferences.putString(SydApplication.getAppContext(), "passWord", password);
        boolean isPhoneSave = AppPreferences.putString(SydApplication.getAppContext(), "phone", loginInfo.getPhone());
        boolean isUserIdSave = AppPreferences.putInt(SydApplication.getAppContext(), "userId", loginInfo.getUserId());
        Logger.i(TAG, "saveLoginInfo true:", "userName isSave:", isNameSave, ",userId isSave:", isUserIdSave,
            ",password isSave:", isPwdSave,
            ",phone isSave:", isPhoneSave);
    }
    /**
     * Does nothing when there is no view or the host is not a LoginActivity. Otherwise
     * onLoginResult is posted to the UI thread, so this can be called from any thread.
     */
    private void showLoginMessage(boolean isSuccess, String info) {
        if (view == null) {
            Logger.i(TAG, "mView is null");
            return;
        }
        if (activity instanceof LoginActivity) {
            activity.runOnUiThread(() -> {
                view.onLoginResult(isSuccess, info);
            });
        }
    }

    /**
     * Starting from 4, taps one to four count down to 0. The fifth tap and every tap after it set
     * the device ready and show the toast again.
     */
    public void countDeveloperModeTap() {
        if (devModeCountdown ==0){
            CurrentDevice.getInstance().setReady(true);
            AppUtils.showToast("您已处于开发者模式");
        }else {
            devModeCountdown--;
        }
    }

}
