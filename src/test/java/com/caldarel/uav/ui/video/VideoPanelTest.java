/*
 * Runs the map screen's video panel and its full-screen activity under Robolectric against a
 * simulated vehicle attached through a shadowed USB radio, whose writes toward the module land in
 * a byte stream. Frames are read back from the GL surface's renderer by reflection, module
 * commands are found by scanning that stream, and telemetry lines are awaited on the text views.
 * The test with a module walks the whole path: panel video, connection and settings taps, task
 * controls, camera commands, the line editor, then full screen and back. The second test checks
 * the panel without a module, and preferences and static flags changed along the way are restored
 * after each test.
 */
package com.caldarel.uav.ui.video;

import static com.caldarel.uav.tools.AppScreens.tap;
import static com.caldarel.uav.tools.AppScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.caldarel.uav.R;
import com.caldarel.uav.bluetooth.BluetoothClientManager;
import com.caldarel.uav.config.PanelSelection;
import com.caldarel.uav.tools.AppScreens;
import com.caldarel.uav.tools.UsbRadio;
import com.caldarel.uav.ui.map.bean.BlueToothData;
import com.caldarel.uav.ui.map.ui.SydMapActivity;
import com.caldarel.uav.ui.map.ui.dialog.VideoDialog;
import com.caldarel.uav.ui.video.ui.VideoActivity;
import com.caldarel.uav.util.prefs.AppPreferences;
import com.galbedex.fpvlibrary.uartvideo.GLHttpVideoSurface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import vehicle.Vehicle;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbRadio.Manager.class)
public class VideoPanelTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final UsbRadio radio = new UsbRadio(context);
    private final Vehicle vehicle = new Vehicle();
    private final ByteArrayOutputStream toModule = new ByteArrayOutputStream();
    /** The app's preferences outlive the test (a static singleton): the saved lines are put back. */
    private final String formerLines = AppPreferences.getString(context, "lineConfig", "");
    private ActivityController<SydMapActivity> screen;

    /**
     * Radio, screen and vehicle are closed first so nothing is still writing while the shared
     * preferences and singletons are set back; screen is assigned in mapScreen, which both tests
     * call.
     */
    @After
    public void stop() {
        radio.close();
        screen.destroy();
        vehicle.close();
        PanelSelection.videoSelected = false;
        AppPreferences.putString(context, "lineConfig", formerLines);
        // the socket mode and the new frames again: one byte puts the old frames' parser back at a head, for the new
        // frames' parser
        BluetoothClientManager.getInstance().setSocketMode(true);
        AppPreferences.putBoolean(context, "isLocalBluetoothArgeement", true);
        BlueToothData.getInstance().setNewTreaty(true);
        BlueToothData.getInstance().getInputStreamBuffer(new byte[1]);
        AppPreferences.putBoolean(context, "isNewTreaty", true);
    }

    /** The map screen, skipped to from the launcher's login screen. */
    private SydMapActivity mapScreen() {
        screen = AppScreens.mapFromLauncher(false);
        return screen.get();
    }

    /** The video panel, opened from the status bar. */
    private static VideoDialog openPanel(SydMapActivity map) {
        map.findViewById(R.id.syd_iv_video).performClick();
        ViewGroup panels = map.findViewById(R.id.syd_map_dialog);
        assertEquals(View.VISIBLE, panels.getVisibility());
        return (VideoDialog) panels.getChildAt(0);
    }

    /**
     * The frame the surface was last given to draw, taken as its GL thread takes it; null if none came within
     * the time.
     */
    private static ByteBuffer nextFrame(View surface, long millis) throws InterruptedException {
        // Polls every 20 ms until the deadline. Because the loop is do-while, a wait of 0 still
        // checks once. The renderer is locked for each read, the way its GL thread takes the
        // buffer.
        Object renderer = ((GLHttpVideoSurface) surface).getRenderer();
        long end = System.currentTimeMillis() + millis;
        do {
            synchronized (renderer) {
                ByteBuffer luma = ReflectionHelpers.getField(renderer, "yBuffer");
                // A buffer with nothing remaining is taken as a complete frame; its position is
                // rewound to 0 so the caller can read it by absolute index and capacity.
                if (luma != null && !luma.hasRemaining()) {
                    return (ByteBuffer) luma.position(0);
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** The vehicle's camera: a grey picture of its size. */
    private static void assertCameraFrame(ByteBuffer frame) {
        assertNotNull(frame);
        // One byte per pixel: the luma plane of a CAMERA_WIDTH by CAMERA_HEIGHT picture has
        // exactly that many bytes, so any other size means the frame is not the vehicle's camera
        // picture.
        assertEquals(Vehicle.CAMERA_WIDTH * Vehicle.CAMERA_HEIGHT, frame.capacity());
        // Only the middle byte is sampled and masked to 0..255; a value within 2 of 128 counts as
        // grey.
        assertEquals(128, frame.get(frame.capacity() / 2) & 0xFF, 2);
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void doubleTap(View view) {
        // Both taps use event time 0 at the same point, so no time passes between them.
        for (int i = 0; i < 2; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        }
    }

    /** A touch of one finger or two, one x for each, at height y. */
    private static void touch(View view, int action, float y, float... x) {
        // Pointer ids run 0, 1 in the order of x, so the second x is always pointer 1, which the
        // pointer-down action in the zoom test names by index.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[x.length];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[x.length];
        for (int i = 0; i < x.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = x[i];
            at[i].y = y;
        }
        // Event and down time 0, no meta or button state, precision 1, device 0 and the
        // touchscreen source.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x.length, ids, at, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /** Clicks the switch, LED, direction and resolution buttons, and the resolution list's row. */
    private static void pressControls(View controls, int resolution) {
        controls.findViewById(R.id.bt_video_change).performClick();
        controls.findViewById(R.id.bt_video_switchled).performClick();
        controls.findViewById(R.id.bt_video_direction).performClick();
        controls.findViewById(R.id.bt_video_resolution).performClick();
        // The resolution button's dialog is posted to the main looper; idling it lets the dialog
        // show before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup list = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The row index picks the resolution; the assertions pair row 1 with -p2 -b900 and row 0
        // with -p1 -b300.
        shadowOf((ListView) list.getChildAt(0)).performItemClick(resolution);
    }

    /** Waits until the module has been sent each command (a frame of type A5 carrying it). */
    private void assertModuleGets(String... commands) throws InterruptedException {
        // One 5-second deadline covers all the commands together, not each one, so a later command
        // only gets whatever time is left.
        long end = System.currentTimeMillis() + 5000;
        for (String command : commands) {
            String wire;
            while (!(wire = toModule.toString(StandardCharsets.ISO_8859_1)).contains("\u00A5" + command)
                    && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertTrue(command, wire.contains("\u00A5" + command));
        }
    }

    @Test
    public void thePanelAndTheFullScreenShowTheModulesVideoAndTheirControlsReachIt() throws Exception {
        // The radio is attached before the map screen starts, and the vehicle is connected after
        // it, with its module writes going to toModule.
        radio.attach();
        SydMapActivity map = mapScreen();
        radio.connect(vehicle, toModule);
        VideoDialog panel = openPanel(map);
        View surface = panel.findViewById(R.id.gl_video);
        // Up to 10 seconds are allowed for the first frame, since the video arrives on another
        // thread.
        assertCameraFrame(nextFrame(surface, 10000));
        assertEquals("转速: ", ((TextView) panel.findViewById(R.id.syd_video_tv_speed)).getHint().toString());
        assertEquals("流量: ", ((TextView) panel.findViewById(R.id.syd_video_tv_flow)).getHint().toString());
        assertEquals("电压: ", ((TextView) panel.findViewById(R.id.syd_video_tv_voltage)).getHint().toString());
        assertEquals("设备状态: ", ((TextView) panel.findViewById(R.id.syd_video_tv_state)).getHint().toString());

        // the radio's link taken up on the connection panel, the common settings' packet mode and old frames (the
        // vehicle's too): the task panel's electric, speed, flow and pump are answered with the vehicle's values,
        // which the panel's lines show when it is opened again
        tap(map, R.id.syd_iv_connection);
        tap(map, R.id.syd_usb_connect);
        tap(map, R.id.syd_iv_connection);
        tap(map, R.id.syd_iv_setting);
        tap(map, R.id.syd_sb_bluetooth);
        tap(map, R.id.syd_sb_bluetooth_select);
        vehicle.setNewFrames(false);
        tap(map, R.id.syd_iv_task);
        tap(map, R.id.syd_status_control_electric);
        AppScreens.drag(map, R.id.syd_status_control_speed, 0.4f);
        AppScreens.drag(map, R.id.syd_status_control_flaw, 0.25f);
        tap(map, R.id.syd_status_control_pump_add);
        tap(map, R.id.syd_iv_video);
        waitFor(() -> text(panel, R.id.syd_video_tv_flow).equals("流量: 1.5  L/min")
                && text(panel, R.id.syd_video_tv_speed).equals("转速: 1.67  M/S"));
        assertEquals("设备状态: 正常", text(panel, R.id.syd_video_tv_state));
        // the voltage frame it sends each second
        waitFor(() -> text(panel, R.id.syd_video_tv_voltage).equals("电压: 130  V"));

        pressControls(panel, 1);
        // The first press of each button gives -e1 and -x1 -y1. Row 1 gives -p2 with -b900,
        // followed in the same expected string by an AT+AE line.
        assertModuleGets("AT+SWITCH -e1\r\n", "AT+LED -e1\r\n", "AT+VIDEO -x1 -y1\r\n",
                "AT+VIDEO -m0 -p2 -f15 -b900 -e1 -g8\r\nAT+AE -o0 -i1 -h1 -r0\r\n");

        // the line editor (over the lines the screen has drawn): the first press shows the points, the second
        // saves the lines
        View lineView = panel.findViewById(R.id.syd_video_lineview);
        assertEquals(View.VISIBLE, lineView.getVisibility());
        // Drawing onto a bitmap of the view's size runs the line view's draw code; the view must
        // already be laid out, since createBitmap rejects a zero width or height.
        lineView.draw(new Canvas(Bitmap.createBitmap(lineView.getWidth(), lineView.getHeight(), Bitmap.Config.ARGB_8888)));
        panel.findViewById(R.id.bt_video_edit).performClick();
        // After the first press the saved lines still equal those found at the start, so that
        // press writes nothing.
        assertEquals(formerLines, AppPreferences.getString(context, "lineConfig", ""));
        panel.findViewById(R.id.bt_video_edit).performClick();
        String lines = AppPreferences.getString(context, "lineConfig", "");
        // The second press saves JSON that holds a line_l array.
        assertTrue(lines, lines.contains("\"line_l\":["));

        // a double tap on the lines opens the full screen, with the same controls
        doubleTap(lineView);
        // A single check with no wait; its result is not asserted.
        nextFrame(surface, 0);
        Intent full = shadowOf(map).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), full.getComponent().getClassName());
        // Robolectric does not start activities from startActivity, so the full screen is built
        // from the recorded intent.
        ActivityController<VideoActivity> fullScreen = Robolectric.buildActivity(VideoActivity.class, full).setup();
        VideoActivity video = fullScreen.get();
        // A non-zero result means the FLAG_FULLSCREEN bit is set on the window.
        assertNotEquals(0, video.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View fullSurface = video.findViewById(R.id.gl_video);
        assertCameraFrame(nextFrame(fullSurface, 10000));
        // it starts the module at its 1280x720 1500k setting
        assertModuleGets("AT+VIDEO -m0 -p3 -f15 -b1500 -e1 -g8\r\n");
        // its lines too: the vehicle's flow, speed, state and voltage of each second
        View shown = video.getWindow().getDecorView();
        waitFor(() -> text(shown, R.id.syd_video_tv_flow).equals("流量: 1.5  L/min")
                && text(shown, R.id.syd_video_tv_speed).equals("转速: 1.67  M/S")
                && text(shown, R.id.syd_video_tv_state).equals("设备状态: 正常")
                && text(shown, R.id.syd_video_tv_voltage).equals("电压: 130  V"));
        // Clearing the stream means the commands checked below must have been sent by the full
        // screen, not left over from the panel.
        toModule.reset();
        pressControls(video.getWindow().getDecorView(), 0);
        // The full screen's presses give LED -e0 and direction -x0 -y0, the opposite state to the
        // panel's -e1 and -x1 -y1, and row 0 gives -p1 with -b300.
        assertModuleGets("AT+SWITCH -e1\r\n", "AT+LED -e0\r\n", "AT+VIDEO -x0 -y0\r\n",
                "AT+VIDEO -m0 -p1 -f15 -b300 -e1 -g8\r\n");

        // a double tap leaves it, and the panel's video goes on
        doubleTap(fullSurface);
        // The double tap only finishes the activity. The test drives its pause, stop and destroy
        // itself, then idles the main looper so posted work runs before the panel is checked.
        assertTrue(video.isFinishing());
        fullScreen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, lineView.getVisibility());
        // Frames must keep arriving on the panel's surface after the full screen is gone.
        assertCameraFrame(nextFrame(surface, 10000));
    }

    @Test
    public void withoutAModuleThePanelOpensAndShowsNoFrames() throws Exception {
        // No radio is attached, so the panel has no module to show or command.
        VideoDialog panel = openPanel(mapScreen());
        panel.findViewById(R.id.bt_video_change).performClick();
        panel.findViewById(R.id.bt_video_switchled).performClick();
        panel.findViewById(R.id.bt_video_direction).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View surface = panel.findViewById(R.id.gl_video);
        // Half a second without a filled frame counts as no frame.
        assertNull(nextFrame(surface, 500));
        assertNotEquals(View.VISIBLE, panel.findViewById(R.id.syd_video_lineview).getVisibility());
        // with no lines over it, two fingers spread on the video zoom it in
        touch(surface, MotionEvent.ACTION_DOWN, 100, 300);
        // The second finger goes down as pointer index 1, encoded into the action bits, with the
        // two fingers at 300 and 500.
        touch(surface, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 300, 500);
        // The gap between the fingers grows from 200 to 600 to 1000 pixels across the moves, so a
        // zoom above 1 is expected.
        touch(surface, MotionEvent.ACTION_MOVE, 100, 100, 700);
        touch(surface, MotionEvent.ACTION_MOVE, 100, 0, 1000);
        // zoom is read by reflection from the object in the renderer's drawer field.
        Object drawer = ReflectionHelpers.getField(((GLHttpVideoSurface) surface).getRenderer(), "drawer");
        assertTrue((float) ReflectionHelpers.getField(drawer, "zoom") > 1);
    }
}
