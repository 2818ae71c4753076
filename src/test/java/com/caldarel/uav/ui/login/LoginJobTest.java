/*
 * Logs in through the login screen's views against the CloudServer from LoginEncoder.cloud(), then
 * follows the screen to the map. start() starts the server, grants storage and location, clears
 * the static token and launches the screen. The tests type credentials with logIn() and run the
 * main looper with waitFor() until mapIntent() finds the map among the started activities. A
 * successful login stores a token and opens the map, whose status bar panels and settings tabs are
 * then switched. An empty user name sends nothing, and an unknown user still reaches the map, but
 * without a token.
 */
package com.caldarel.uav.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.TextureMapView;
import com.caldarel.uav.R;
import com.caldarel.uav.config.AppConfig;
import com.caldarel.uav.tools.LoginEncoder;
import com.caldarel.uav.ui.login.ui.LoginActivity;
import com.caldarel.uav.ui.map.ui.SydMapActivity;
import com.caldarel.uav.ui.map.ui.about.AboutView;
import com.caldarel.uav.ui.map.ui.about.LinkStatusView;
import com.caldarel.uav.ui.map.ui.about.ParamSettingView;
import com.caldarel.uav.ui.map.ui.about.SettingCommonFragment;
import com.caldarel.uav.ui.map.ui.dialog.ConnectionDialog;
import com.caldarel.uav.ui.map.ui.dialog.LogDialog;
import com.caldarel.uav.ui.map.ui.dialog.SydDrawDialog;
import com.caldarel.uav.ui.map.ui.dialog.SydTaskDialog;
import com.caldarel.uav.ui.map.ui.dialog.VideoDialog;
import com.caldarel.uav.ui.map.ui.statusbar.StatusBarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

import cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    private final CloudServer cloud = LoginEncoder.cloud();
    private LoginActivity login;

    @Before
    public void start() throws Exception {
        cloud.start();
        // the user allows storage and location (not the phone state: the app sends a random device id then)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // AppConfig.token is static; it is cleared so that a token seen in a test can only come
        // from that test's login.
        AppConfig.token = null;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    @After
    public void stop() {
        cloud.stop();
    }

    /** Runs the main looper until done, at most five seconds. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of a 50 ms sleep and a main-looper idle, 5 s in all. It returns quietly
        // on timeout, so callers assert afterwards, as mapOpened() does.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void logIn(String userName, String password) {
        ((TextView) login.findViewById(R.id.et_user_name)).setText(userName);
        ((TextView) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** The map screen's intent, once the login screen has started it; null if it has not. */
    private Intent mapIntent() {
        Intent next;
        // Each read removes the intent from the queue, so after a hit a second call returns null
        // unless another activity was started in between.
        while ((next = shadowOf(login).getNextStartedActivity()) != null) {
            // the permission requests are started too
            if (next.getComponent() != null) {
                // Any started intent that has a component must be the map; another screen fails
                // the test here.
                assertEquals(SydMapActivity.class.getName(), next.getComponent().getClassName());
                return next;
            }
        }
        return null;
    }

    private Intent mapOpened() throws InterruptedException {
        Intent[] next = new Intent[1];
        // Polls mapIntent() on each round; the array lets the lambda hand the intent out.
        waitFor(() -> (next[0] = mapIntent()) != null);
        assertNotNull(next[0]);
        return next[0];
    }

    @Test
    public void loggingInOpensTheMapWhosePanelsAndSettingsTabsSwitch() throws Exception {
        logIn("pilot", "pilot123");
        // The label changes on the click itself, before the cloud has answered.
        assertEquals("登录中…", ((TextView) login.findViewById(R.id.btn_login)).getText().toString());
        Intent next = mapOpened();
        assertNotNull(AppConfig.token);

        ActivityController<SydMapActivity> screen = Robolectric.buildActivity(SydMapActivity.class, next).setup();
        SydMapActivity map = screen.get();
        assertTrue(map.findViewById(R.id.map) instanceof TextureMapView);
        View bar = map.findViewById(R.id.syd_iv_setting);
        // The settings button sits two levels inside the status bar view.
        assertTrue(bar.getParent().getParent() instanceof StatusBarView);
        ViewGroup panels = map.findViewById(R.id.syd_map_dialog);
        Object[][] buttons = {{R.id.syd_iv_connection, ConnectionDialog.class}, {R.id.syd_iv_log, LogDialog.class},
                {R.id.syd_iv_video, VideoDialog.class}, {R.id.syd_iv_task, SydTaskDialog.class},
                {R.id.syd_iv_draw, SydDrawDialog.class}};
        // Each button shows its panel as the one visible child of the dialog container, and a
        // second click hides the container. If several children were visible, the last one is
        // taken.
        for (Object[] button : buttons) {
            View item = map.findViewById((Integer) button[0]);
            item.performClick();
            assertEquals(View.VISIBLE, panels.getVisibility());
            View shown = null;
            for (int i = 0; i < panels.getChildCount(); i++) {
                if (panels.getChildAt(i).getVisibility() == View.VISIBLE) {
                    shown = panels.getChildAt(i);
                }
            }
            assertEquals(button[1], shown.getClass());
            // the bar's buttons take one click each 300 ms
            Thread.sleep(310);
            item.performClick();
            assertEquals(View.GONE, panels.getVisibility());
        }

        View settings = map.findViewById(R.id.syd_map_frame);
        // No wait is needed although the draw button was just clicked: the 300 ms limit holds per
        // button, as the loop also shows by moving to the next button at once.
        map.findViewById(R.id.syd_iv_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, settings.getVisibility());
        ViewGroup page = map.findViewById(R.id.syd_setting_fl);
        // Opening settings shows the common page first.
        assertEquals(SettingCommonFragment.class, page.getChildAt(0).getClass());
        Object[][] tabs = {{R.id.syd_fragment_param_tag, ParamSettingView.class},
                {R.id.syd_fragment_link_tag, LinkStatusView.class}, {R.id.syd_fragment_about_tag, AboutView.class},
                {R.id.syd_fragment_common_tag, SettingCommonFragment.class}};
        // Each tab replaces the page's single child rather than adding another.
        for (Object[] tab : tabs) {
            map.findViewById((Integer) tab[0]).performClick();
            assertEquals(1, page.getChildCount());
            assertEquals(tab[1], page.getChildAt(0).getClass());
        }
        // The settings button was clicked moments ago, so its second click, which closes the
        // frame, must wait out the 300 ms.
        Thread.sleep(310);
        map.findViewById(R.id.syd_iv_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, settings.getVisibility());
        screen.destroy();
    }

    @Test
    public void anEmptyUserNameSendsNoRequestAndSkippingOpensTheMap() throws Exception {
        logIn("", "pilot123");
        // a request would come back refused within a second and open the map
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Nothing was started and the button keeps its idle label: the empty name stops the login
        // before any request is made.
        assertNull(mapIntent());
        assertEquals("登录", ((TextView) login.findViewById(R.id.btn_login)).getText().toString());

        login.findViewById(R.id.btn_skip).performClick();
        // Skipping opens the map with loginJumpKey 0; the default of -1 would show that the extra
        // is missing.
        assertEquals(0, mapOpened().getIntExtra("loginJumpKey", -1));
    }

    @Test
    public void anUnknownUserIsRefusedWithTheServersMessage() throws Exception {
        // The refused login still opens the map.
        logIn("nobody", "pilot123");
        mapOpened();
        assertNull(AppConfig.token);
        assertEquals("登录", ((TextView) login.findViewById(R.id.btn_login)).getText().toString());
        // The server's refusal text reaches the log under the tag "e".
        assertTrue(ShadowLog.getLogsForTag("e").stream().anyMatch(log -> log.msg.contains("用户不存在")));
    }
}
