package com.caldarel.uav.ui.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.EditText;

import com.caldarel.uav.R;
import com.caldarel.uav.bus.ConnectionEventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import camera.IpCamera;

@RunWith(RobolectricTestRunner.class)
public class VideoCarActivityTest {
    /**
     * These credentials log in; the test that types car-0000 instead expects the camera to answer
     * 401.
     */
    private final IpCamera camera = new IpCamera("admin", "car-7391");
    private VideoCarActivity activity;
    private int port;

    @Before
    public void start() throws Exception {
        // Port 0 is passed to listen, and the port it returns is the one typed into the login
        // dialog.
        port = camera.listen(0);
        // each background job runs at its click; its result reaches the screen when the main looper idles
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // the launcher's entry of its own, by its label
        Application app = RuntimeEnvironment.getApplication();
        // Limited to this app's package, so only its own launcher activities are candidates.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // get() fails the setup with NoSuchElementException if no entry carries that label.
        ResolveInfo entry = app.getPackageManager().queryIntentActivities(launcher, 0).stream()
                .filter(found -> "视频小车".contentEquals(found.loadLabel(app.getPackageManager()))).findFirst().get();
        assertEquals(VideoCarActivity.class.getName(), entry.activityInfo.name);
        // Launched with the intent the launcher would send, and setup() takes it through create,
        // start and resume.
        activity = Robolectric.buildActivity(VideoCarActivity.class, launcher.setClassName(app, entry.activityInfo.name))
                .setup().get();
    }

    @After
    public void stop() {
        camera.close();
        // the activity never leaves the bus itself; later tests' links must not reach it
        ConnectionEventBus.getInstance().unregisterConnectionListener(1, activity);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Without this, results posted to the main thread would still be queued when the asserts
        // run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog confirm(int id) {
        click(id);
        // The dialog the click opened; the cast throws ClassCastException if it is not a framework
        // AlertDialog.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private void login(String password) {
        login(String.valueOf(port), password);
    }

    private void login(String port, String password) {
        AlertDialog dialog = confirm(R.id.buttonLoginServer);
        ((EditText) dialog.findViewById(R.id.et_ip)).setText("127.0.0.1");
        ((EditText) dialog.findViewById(R.id.et_port)).setText(port);
        ((EditText) dialog.findViewById(R.id.et_username)).setText("admin");
        ((EditText) dialog.findViewById(R.id.et_password)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void logout() {
        confirm(R.id.buttonLogout).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits up to five seconds for each line; the set absorbs repeats, so a line sent twice counts
     * once and the loop then waits for another distinct line.
     */
    private Set<String> received(int count) throws InterruptedException {
        Set<String> seen = new HashSet<>();
        while (seen.size() < count) {
            String line = camera.next(5000);
            // A null from next means the wait ran out; the failure message lists the lines seen so
            // far.
            assertTrue("camera got " + seen, line != null);
            seen.add(line);
        }
        return seen;
    }

    private String shown() {
        // The message of the latest AlertDialog, where the tests read the result of each start or
        // stop.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void logsInViewsTalksListensCapturesAndDrivesTheCar() throws Exception {
        login("car-7391");
        // logged in, the live view starts at once
        assertEquals(Set.of("cuLogin admin 200", "cuRequestVideo 200", "open /live/1"), received(3));
        assertEquals("打开实时频频成功", shown());

        click(R.id.buttonStopRealplay);
        assertEquals(Set.of("close /live/1", "cuStopVideo 200"), received(2));
        assertEquals("关闭实时视频成功", shown());
        click(R.id.buttonStartRealplay);
        // Streams are numbered across opens, so the second live view is /live/2 and the talk that
        // follows is /talk/3.
        assertEquals(Set.of("cuRequestVideo 200", "open /live/2"), received(2));

        click(R.id.buttonStartTalk);
        assertEquals(Set.of("cuStartTalk 200", "open /talk/3"), received(2));
        assertEquals("打开对讲成功", shown());
        click(R.id.buttonStopTalk);
        assertEquals(Set.of("close /talk/3", "cuStopTalk 200"), received(2));
        assertEquals("关闭对讲成功", shown());

        // The nine buttons in grid order; because the lines form a set, which button sent which
        // number is not checked.
        for (int id : new int[] {R.id.syd_videocar_left_up, R.id.syd_videocar_up, R.id.syd_videocar_right_up,
                R.id.syd_videocar_left_center, R.id.syd_videocar_stop, R.id.syd_videocar_right_center,
                R.id.syd_videocar_left_bottom, R.id.syd_videocar_bottom, R.id.syd_videocar_right_bottom}) {
            click(id);
        }
        assertEquals(Set.of("direction 0", "direction 1", "direction 2", "direction 3", "direction 4",
                "direction 5", "direction 6", "direction 7", "direction 8"), received(9));

        // logging out ends the session, lets go of the live view and closes the app
        logout();
        assertEquals(Set.of("cuLogout 200", "close /live/2"), received(2));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void aWrongPasswordIsRefusedByTheCamera() throws Exception {
        login("car-0000");
        assertEquals("cuLogin admin 401", camera.next(5000));
        assertEquals("", ShadowToast.getTextOfLatestToast()); // not "添加设备成功…"
        // no live view is asked for, and leaving sends no logout: there was no session
        assertNull(camera.next(500));
        logout();
        assertNull(camera.next(500));
    }

    @Test
    public void anEmptyPortIsRefusedWithoutReachingTheCamera() throws Exception {
        // An empty port with the right password: the login has to fail before any connection is
        // made.
        login("", "car-7391");
        assertEquals("", ShadowToast.getTextOfLatestToast()); // the failed login's toast
        assertNull(camera.next(500));
    }

    @Test
    public void theLiveViewOfACameraSwitchedOffNeitherStopsNorStarts() throws Exception {
        login("car-7391");
        // Waits until the login and the first live view are done before the camera is switched
        // off.
        received(3);
        camera.close();
        Thread.sleep(500);
        click(R.id.buttonStopRealplay);
        assertEquals("关闭实时视频失败", shown());
        click(R.id.buttonStartRealplay);
        assertEquals("打开实时视频失败", shown());
    }
}
