/*
 * Drives the login screen through its views under Robolectric, with a local CloudServer answering
 * the login and offering app releases. start() configures and starts the server, grants storage
 * and phone permissions, sets the device id and clears the token, and only then launches the
 * screen, so the screen is created with all of them. stop() undoes the process-wide state the
 * screen leaves behind: static flags, singletons and remembered preferences. launch(), tap() and
 * started() play the launcher, a finger and the queue of activities the screen started.
 * updateDialog() logs in and returns the update dialog that the update tests act on.
 */
package com.caldarel.uav.ui.login;

import static com.caldarel.uav.tools.AppScreens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.caldarel.uav.R;
import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.config.AppConfig;
import com.caldarel.uav.config.PanelSelection;
import com.caldarel.uav.rtk.CurrentDevice;
import com.caldarel.uav.tools.LoginEncoder;
import com.caldarel.uav.ui.login.ui.LoginActivity;
import com.caldarel.uav.ui.map.ui.SydMapActivity;
import com.caldarel.uav.util.prefs.AppPreferences;
import com.caldarel.ui.widget.SydNumberProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import cloud.CloudServer;

/** The login screen's extras, from the launcher, with the cloud stand-in's user. */
@RunWith(RobolectricTestRunner.class)
public class LoginExtrasTest {
    /**
     * The release's bytes: the cloud serves them for download, and the test compares them byte for
     * byte with the file the app writes.
     */
    private static final byte[] APK = "PK\3\4 VENDOR 1.1".getBytes();

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Shared with the server, so a test can change the releases after start(), as the
     * failed-download test does by clearing them mid-test.
     */
    private final CloudServer.Settings cloudSettings = new CloudServer.Settings();
    private final CloudServer cloud = new CloudServer(cloudSettings);
    private LoginActivity login;

    @Before
    public void start() throws Exception {
        // Set before cloud.start() so the server runs with this encoder from its first request.
        cloudSettings.encoder = new LoginEncoder();
        cloud.start();
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // the device's id: Android reads it through the system settings from the secure ones, Robolectric does not
        Settings.System.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // AppConfig.token is static, and a login in an earlier test of this process would leave it
        // set, so it is cleared before the screen is created.
        AppConfig.token = null;
        login = launch();
    }

    @After
    public void stop() {
        cloud.stop();
        // These singletons and static flags outlive the activity; each is stopped or reset so the
        // next test starts from scratch.
        ConnectionEventBus.getInstance().stop();
        CurrentDevice.getInstance().setReady(false);
        PanelSelection.settingSelected = false;
        // the app keeps its preferences in one object for the process: back to nothing remembered
        AppPreferences.putBoolean(context, "cbRememberName", false);
        AppPreferences.putString(context, "userName", "");
        AppPreferences.putString(context, "passWord", "");
    }

    /**
     * Builds the login activity from a launcher intent and takes it through create, start and
     * resume with setup(). The remember test calls it a second time to read what the first screen
     * saved.
     */
    private static LoginActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** A finger's tap: a disabled view takes it without a click. */
    private static void tap(View view) {
        // Unlike performClick, which calls the listener even on a disabled view, the down and up
        // events pass through the view's enabled check. The main looper is then idled so the work
        // they post runs.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the login screen started (the map or the installer), leaving out the permission requests. */
    private Intent started() {
        // Drains the started-activity queue, skipping intents that have no component and an action
        // other than ACTION_VIEW (the permission requests). Returns the first map intent (it has a
        // component), the first installer intent (ACTION_VIEW), or null once the queue is empty.
        Intent next;
        do {
            next = shadowOf(login).getNextStartedActivity();
        } while (next != null && next.getComponent() == null && !Intent.ACTION_VIEW.equals(next.getAction()));
        return next;
    }

    /** Logs in; a newer app on the cloud stand-in shows the update dialog. */
    private Dialog updateDialog() throws InterruptedException {
        ((TextView) login.findViewById(R.id.et_user_name)).setText("pilot");
        ((TextView) login.findViewById(R.id.et_pwd)).setText("pilot123");
        // The click sends the credentials to the cloud; with a release on offer, its answer opens
        // the update dialog, which is waited for on the main looper.
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The version in the text is the release's own, 1.1, as the caller put it on the cloud.
        assertEquals("检测到新版本：1.1", text(dialog.findViewById(R.id.tv_app_upload)));
        return dialog;
    }

    /**
     * Ticking the checkbox with both fields filled saves them at once and shows a toast. A second
     * launch in the same process reads them back and keeps the box checked; stop() clears these
     * preferences again.
     */
    @Test
    public void rememberKeepsTheUserNameForTheNextStart() {
        ((TextView) login.findViewById(R.id.et_user_name)).setText("pilot");
        ((TextView) login.findViewById(R.id.et_pwd)).setText("pilot123");
        login.findViewById(R.id.cb_remember_name).performClick();
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());

        LoginActivity next = launch();
        assertEquals("pilot", text(next.findViewById(R.id.et_user_name)));
        assertEquals("pilot123", text(next.findViewById(R.id.et_pwd)));
        assertTrue(((CheckBox) next.findViewById(R.id.cb_remember_name)).isChecked());
    }

    /**
     * The download button fetches the APK from the cloud and writes it under external storage as
     * vendor/VENDOR_1.1.apk. It then starts an ACTION_VIEW intent for it through a content URI
     * with read permission granted, and the dialog ends at 100 percent.
     */
    @Test
    public void aNewerAppIsDownloadedAndHandedToTheInstaller() throws Exception {
        cloudSettings.releases.put("APP.", new CloudServer.Release("1.1", APK, false));
        Dialog dialog = updateDialog();
        tap(dialog.findViewById(R.id.btn_app_upload));
        Intent[] install = new Intent[1];
        // waitFor runs the main looper until started() yields the installer intent; the
        // one-element array carries it out of the lambda.
        waitFor(() -> (install[0] = started()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        Uri apk = install[0].getData();
        assertEquals("content://com.vendor.fileprovider/vendor/VENDOR_1.1.apk", apk.toString());
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(APK, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "vendor/VENDOR_1.1.apk").toPath()));
        assertEquals("下载完成", text(dialog.findViewById(R.id.tv_app_upload)));
        assertEquals(100, ((SydNumberProgressBar) dialog.findViewById(R.id.npb_progress_upload)).getProgress());
    }

    @Test
    public void aFailedDownloadIsNotHandedToTheInstaller() throws Exception {
        cloudSettings.releases.put("APP.", new CloudServer.Release("1.1", APK, false));
        Dialog dialog = updateDialog();
        // the release is withdrawn before the tap: its download is refused
        cloudSettings.releases.clear();
        tap(dialog.findViewById(R.id.btn_app_upload));
        // The failure shows only in the dialog's text: no installer intent is started and the
        // progress stays at 0.
        waitFor(() -> "下载错误".equals(text(dialog.findViewById(R.id.tv_app_upload))));
        assertNull(started());
        assertEquals(0, ((SydNumberProgressBar) dialog.findViewById(R.id.npb_progress_upload)).getProgress());
    }

    /**
     * With the release's forced flag set, the cancel button does nothing. The dialog stays,
     * nothing is started, and the login button keeps the in-progress label it took on the click.
     */
    @Test
    public void aForcedUpdateCannotBeCancelled() throws Exception {
        cloudSettings.releases.put("APP.", new CloudServer.Release("1.1", APK, true));
        Dialog dialog = updateDialog();
        tap(dialog.findViewById(R.id.btn_app_upload_cancel));
        assertTrue(dialog.isShowing());
        assertNull(started());
        assertEquals("登录中…", text(login.findViewById(R.id.btn_login)));
    }

    @Test
    public void theHiddenLongPressLoadsNothingWithWifiOff() {
        // Robolectric's Wi-Fi is on: the user has it off
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiState(WifiManager.WIFI_STATE_DISABLED);
        // The long press on the icon must not load a page into the screen's WebView while Wi-Fi is
        // disabled.
        login.findViewById(R.id.iv_icon_activity_login).performLongClick();
        // getLastLoadedUrl stays null as long as no URL has been loaded into this WebView.
        assertNull(shadowOf((WebView) login.findViewById(R.id.wv_activity_login)).getLastLoadedUrl());
    }

    /**
     * Four clicks on the label show no toast, and the fifth turns the developer mode on. The mode
     * outlives the login screen: skipping opens the map, whose settings then show the developer
     * tab.
     */
    @Test
    public void fiveTapsOnTheDeveloperLabelShowTheDeveloperTab() throws Exception {
        View label = login.findViewById(R.id.tv_login_developer);
        for (int i = 0; i < 4; i++) {
            label.performClick();
        }
        assertNull(ShadowToast.getTextOfLatestToast());
        label.performClick();
        assertEquals("您已处于开发者模式", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.btn_skip).performClick();
        // The map is built from the intent the skip button started, so it receives the extras the
        // login screen put on it.
        ActivityController<SydMapActivity> screen = Robolectric.buildActivity(SydMapActivity.class, started()).setup();
        screen.get().findViewById(R.id.syd_iv_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.syd_fragment_developer_tag).getVisibility());
        screen.destroy();
    }

    @Test
    public void refusedPermissionsShowTheSettingsDialog() {
        // the launcher asked for the permissions not yet granted; the user refuses them
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        // A single denied result is enough for the screen to show its alert pointing the user to
        // the app's permission settings.
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("当前应用缺少必要权限。\n\n请点击\"设置\"-\"权限\"-打开所需权限",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void backgroundLocationIsAskedAloneOnceLocationIsGranted() {
        // A second screen is built so that its first permission request can be read; that request
        // leaves background location out.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Android 11 and later ignore a request for both
        ShadowActivity.PermissionsRequest asked = shadowOf(screen.get()).getLastRequestedPermission();
        assertFalse(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION));
        // Granting what was asked, then pausing and resuming as after the system dialog, makes the
        // screen ask for background location in a request of its own.
        shadowOf(context).grantPermissions(asked.requestedPermissions);
        // the screen comes back from the system's dialog
        screen.pause().resume();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                shadowOf(screen.get()).getLastRequestedPermission().requestedPermissions);
        screen.destroy();
    }
}
