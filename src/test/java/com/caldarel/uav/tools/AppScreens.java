/*
 * Walks the app's screens the way a user does, for tests that need the map. Login screens are
 * built from the launcher intent, the map activity is built from the intent the login screen
 * started, and connections are made by tapping the status bar and its panels. Every tap waits out
 * the status bar's 300 ms guard and runs the main looper, so posted work happens before the next
 * step. waitFor and mapIntent combine real sleeps, for background threads, with main-looper runs,
 * for the results those threads post.
 */
package com.caldarel.uav.tools;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caldarel.uav.R;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.ui.login.ui.LoginActivity;
import com.caldarel.uav.ui.map.ui.SydMapActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.map.location.LocationService;
import app.map.location.LocationStyleManager;

/**
 * The steps the screen tests share: the way from the launcher to the map, the Wi-Fi settings dialog, the links, a seek
 * bar dragged, a wait.
 */
public final class AppScreens {

    private AppScreens() {
    }

    /** From the launcher: the login screen (five taps on its developer label for the developer mode), then skip. */
    public static ActivityController<SydMapActivity> mapFromLauncher(boolean developer) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start and resume, so the views exist before the taps.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        // With developer false the loop makes no tap at all.
        for (int i = 0; developer && i < 5; i++) {
            login.findViewById(R.id.tv_login_developer).performClick();
        }
        login.findViewById(R.id.btn_skip).performClick();
        // Robolectric records started activities instead of launching them, so the map screen is
        // built here from the recorded intent.
        return Robolectric.buildActivity(SydMapActivity.class, mapIntent(login)).setup();
    }

    /** From the launcher: the login screen, the user's name and password typed in and sent (the cloud up), then the map. */
    public static ActivityController<SydMapActivity> mapAfterLogin(String userName, String password) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        ((TextView) login.findViewById(R.id.et_user_name)).setText(userName);
        ((TextView) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return Robolectric.buildActivity(SydMapActivity.class, mapIntent(login)).setup();
    }

    /** The map screen's intent, once the login screen has started it (the main looper run meanwhile, at most 5 s). */
    private static Intent mapIntent(LoginActivity login) {
        // 100 rounds of 50 ms give the 5 s bound, and each round drains every recorded start
        // before it sleeps.
        for (int i = 0; i < 100; i++) {
            Intent next;
            while ((next = shadowOf(login).getNextStartedActivity()) != null) {
                // Starts without a component are skipped, so only an explicit screen start is
                // taken as the map.
                if (next.getComponent() != null) {
                    return next;
                }
            }
            sleep(50);
            // Runs work posted to the main looper meanwhile, so a start the login screen posts
            // from a background result can happen.
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("the map screen did not open");
    }

    /** Settings › common › Wi-Fi: the dialog with the address and port filled in, saved. */
    public static Dialog wifiSettings(Activity map, String ip, String port) {
        tap(map, R.id.syd_iv_setting);
        tap(map, R.id.syd_wifi_config);
        // The Wi-Fi card's dialog is the latest one shown, which is the dialog saveWifi fills in.
        Dialog dialog = saveWifi(ip, port);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** From the map: settings › common › Wi-Fi set to the vehicle's port here, then the connection panel's Wi-Fi card. */
    public static void wifiToTheVehicle(SydMapActivity map, int port) {
        wifiSettings(map, "127.0.0.1", String.valueOf(port));
        tap(map, R.id.syd_iv_connection);
        tap(map, R.id.syd_wifi_connect);
        // waitFor keeps the main looper running until the app sets the static wifiConnected flag.
        waitFor(() -> ConnectionState.wifiConnected);
        tap(map, R.id.syd_iv_connection);
    }

    /**
     * From the map: the vehicle paired and in range, the connection panel's Bluetooth card, the first device of its list
     * tapped; the socket the app connected, its other end for the vehicle.
     */
    public static ShadowBluetoothSocket bluetoothToTheVehicle(SydMapActivity map) throws IOException {
        // The device must be paired and scanned before the Bluetooth card opens, so that its list
        // contains it.
        BluetoothDevice device = PairedVehicle.inRange(map.getApplication());
        tap(map, R.id.syd_iv_connection);
        // The card opens a dialog whose first list row is the paired vehicle, the only device made
        // known above; tapping that row starts the connection.
        tap(map, R.id.syd_ble_connect);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.syd_rlv_bluetooth)).getChildAt(0).performClick();
        waitFor(() -> ConnectionState.bluetoothConnected);
        tap(map, R.id.syd_iv_connection);
        return shadowOf(PairedVehicle.socket(device));
    }

    /** A tap on a screen; the status bar's buttons take one tap each 300 ms. */
    public static void tap(Activity screen, int id) {
        // 310 ms is just over the 300 ms guard, so no tap is swallowed as a repeat.
        sleep(310);
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrown as an AssertionError, so callers need not declare InterruptedException and
            // the test fails at once.
            throw new AssertionError(e);
        }
    }

    /** Forgets the location singletons, which would otherwise keep this test's application for the next. */
    public static void forgetLocation() {
        // Clearing the static instance fields makes the next use create fresh singletons bound to
        // that test's application.
        ReflectionHelpers.setStaticField(LocationService.class, "instance", null);
        ReflectionHelpers.setStaticField(LocationStyleManager.class, "instance", null);
    }

    /** Runs the main looper (and its clock) until done, at most eight seconds. */
    public static void waitFor(BooleanSupplier done) {
        // The 161st failing check trips the assert, which gives about 160 x 50 ms = 8 s of
        // waiting.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < 160);
            sleep(50);
            // idleFor also advances the main looper's clock by 50 ms, so delayed posts and
            // timeouts run as the time passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Drags a seek bar's thumb from its start to this share of its track. */
    public static void drag(Activity screen, int id, float share) {
        SeekBar bar = screen.findViewById(id);
        // x is measured inside the padding. For a width of 300, padding of 10 on each side and a
        // share of 0.5, x = 10 + 0.5 x 280 = 150.
        float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // The press lands at the start of the track, and the move and the release land at x.
            // All three events sit on the bar's vertical middle and share one event time.
            float at = action == MotionEvent.ACTION_DOWN ? bar.getPaddingLeft() : x;
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at, bar.getHeight() / 2f, 0));
        }
    }

    /** The Wi-Fi settings dialog, open: the address and port typed in, saved. */
    public static Dialog saveWifi(String ip, String port) {
        // Relies on the Wi-Fi dialog being the most recently shown dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.syd_wifi_ip)).setText(ip);
        ((TextView) dialog.findViewById(R.id.syd_wifi_port)).setText(port);
        dialog.findViewById(R.id.syd_wifi_save).performClick();
        return dialog;
    }
}
