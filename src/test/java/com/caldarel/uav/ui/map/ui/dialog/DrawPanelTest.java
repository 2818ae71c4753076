/*
 * Drives the map screen's plan panel through Robolectric as a user would, against a local
 * CloudServer and a Vehicle object, and checks what is drawn on the map, posted to the cloud and
 * sent to the vehicle. Each test logs in with logIn, opens the panel with openThePanel, then taps
 * through tap and tapRow, which idle the main looper after each click so posted UI work runs. Map
 * state is read back from the location overlay, partly by reflection, and compared in GCJ-02 after
 * converting the WGS-84 corners. start must run before any login, and stop closes the links, the
 * screen and the cloud and resets the static flags the app keeps between tests.
 */
package com.caldarel.uav.ui.map.ui.dialog;

import static com.caldarel.uav.tools.AppScreens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;
import android.os.Looper;

import app.map.location.CoordinateConverter;
import app.map.location.LocationService;
import app.map.location.MarkerManager;

import cloud.CloudServer;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polygon;
import com.caldarel.provider.javastruct.DeviceLoacationBean;
import com.caldarel.provider.javastruct.DeviceMissionStatusSetBean;
import com.caldarel.provider.javastruct.SydBluetoothMessageBean;
import com.caldarel.uav.R;
import com.caldarel.uav.bluetooth.BluetoothClientManager;
import com.caldarel.uav.config.AppConfig;
import com.caldarel.uav.config.MapConstant;
import com.caldarel.uav.config.PanelSelection;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.tools.AppScreens;
import com.caldarel.uav.tools.LoginEncoder;
import com.caldarel.uav.ui.map.ui.SydMapActivity;
import com.caldarel.uav.util.prefs.AppPreferences;
import com.caldarel.uav.wifi.WifiConnection;
import com.caldarel.ui.widget.SydCustomButton;
import com.google.gson.JsonObject;

import io.dronefleet.mavlink.common.MavFrame;
import io.dronefleet.mavlink.common.MissionItemInt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import vehicle.Vehicle;

/**
 * The plan/draw panel opened from the map screen's status bar, its buttons and list rows tapped as a user taps
 * them, against the cloud stand-in and the vehicle stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawPanelTest {
    /** A field of about 110 m north to south by 95 m east to west round the vehicle (WGS-84). */
    private static final double SOUTH = 31.2300, NORTH = 31.2310, WEST = 121.4730, EAST = 121.4740;
    /**
     * Corners run south-west, south-east, north-east, north-west, each as {latitude, longitude};
     * the tests dot them in this order and expect the same order back on the map.
     */
    private static final double[][] CORNERS = {{SOUTH, WEST}, {SOUTH, EAST}, {NORTH, EAST}, {NORTH, WEST}};

    private final Application context = RuntimeEnvironment.getApplication();
    /** The cloud's one user: admin, the named user of R.array.user_name, or pilot. */
    private final CloudServer.Settings users = new CloudServer.Settings();
    /**
     * Started in start and stopped in stop; the tests write to it over HTTP through post and read
     * its flight records back directly.
     */
    private final CloudServer cloud = new CloudServer(users);
    /**
     * Last tap time per view id, in wall-clock milliseconds, so tap can space out repeated taps of
     * one button.
     */
    private final Map<Integer, Long> tapped = new HashMap<>();
    private final Vehicle vehicle = new Vehicle();
    /**
     * The vehicle end of the Bluetooth socket, set only by connectBluetooth; tests write frames
     * into its input feeder for the app to read.
     */
    private ShadowBluetoothSocket receiver;
    private ActivityController<SydMapActivity> screen;
    private SydMapActivity map;
    /**
     * The panel view found by openThePanel; it stays null until then, so every helper that reads
     * it needs openThePanel first.
     */
    private SydDrawDialog panel;

    @Before
    public void start() throws IOException {
        // The encoder is set before the cloud starts, so the logins the cloud checks use it.
        users.encoder = new LoginEncoder();
        cloud.start();
        // Storage and location permissions are granted up front, so the map and the file import
        // run without permission prompts.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    @After
    public void stop() throws Exception {
        // Links are closed before the screen is destroyed and the cloud stopped, so their readers
        // end while the app objects still exist.
        WifiConnection.getInstance().disconnect();
        BluetoothClientManager.getInstance().disconnect();
        // reset after disconnect clears the Bluetooth manager singleton, and socket mode is
        // switched off, so the next test connects from a clean state.
        BluetoothClientManager.getInstance().reset();
        BluetoothClientManager.getInstance().setSocketMode(false);
        vehicle.close();
        if (screen != null) {
            screen.destroy();
        }
        cloud.stop();
        // the links' last words may have found the bus gone
        ConnectionState.bluetoothConnected = false;
        ConnectionState.wifiConnected = false;
        // These static fields outlive the activity; if they were left set, the next test's panel
        // or dotting would start in the wrong mode.
        PanelSelection.planSelected = false;
        MapConstant.sIsDrawDialog = false;
        MapConstant.sIsDotting = false;
        AppConfig.isNamedUser = false;
        AppScreens.forgetLocation();
    }

    /** From the launcher, the user logged in: admin's map shows the dotting buttons, pilot's the mission button. */
    private void logIn(String user) {
        // The cloud's single user is switched before login, so the name and password the screen
        // sends are checked against this user.
        users.userName = user;
        screen = AppScreens.mapAfterLogin(user, users.password);
        map = screen.get();
    }

    /** The map's draw button tapped: the plan panel. */
    private void openThePanel() {
        // The tap adds the panel to the map's dialog container; the newest child is taken as the
        // panel, so the tap must add it synchronously.
        map.findViewById(R.id.syd_iv_draw).performClick();
        ViewGroup panels = map.findViewById(R.id.syd_map_dialog);
        panel = (SydDrawDialog) panels.getChildAt(panels.getChildCount() - 1);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Idling lets the panel's posted setup run before the first tap.
        idle();
    }

    /** Runs the main looper, its clock going on as the test's does. */
    private static void idle() {
        // idleFor moves the looper clock 20 ms on and runs the tasks that fall due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Taps a view of the panel; the same button takes one tap each 300 ms. */
    private void tap(int id) throws InterruptedException {
        // Example: last tap of this id at 1000 ms and now 1100 ms gives wait = 1000 + 310 - 1100 =
        // 210 ms. A first tap reads 0 as the last time, so wait is negative and there is no sleep.
        // The 310 keeps a margin over the button's 300 ms.
        long wait = tapped.getOrDefault(id, 0L) + 310 - System.currentTimeMillis();
        if (wait > 0) {
            Thread.sleep(wait);
        }
        panel.findViewById(id).performClick();
        // The time is taken after the click, so the spacing counts from when the tap ran.
        tapped.put(id, System.currentTimeMillis());
        idle();
    }

    /** Taps a row of a list once it shows. */
    private void tapRow(int list, int row) throws InterruptedException {
        ViewGroup rows = panel.findViewById(list);
        // Rows fill in asynchronously from the cloud. waitFor blocks until the list holds more
        // than row children, so row is zero-based.
        waitFor(() -> rows.getChildCount() > row);
        rows.getChildAt(row).performClick();
        idle();
    }

    private void post(String api, String json) throws IOException {
        // The call is synchronous and the response is closed unread, so the record is stored
        // before the test goes on; OkHttp does not throw on a non-2xx status.
        new OkHttpClient().newCall(new Request.Builder().url("http://cloud.example:8088/api/app/" + api)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute().close();
    }

    /** A requirement and a field in it, as the cloud keeps them, the field with its border. */
    private void seedField() throws IOException {
        // The field posted below names requirementId 1, so this post must come first and be the
        // cloud's first requirement.
        post("newRequirement", "{\"name\":\"麦田\",\"address\":\"西安\",\"notes\":\"春播\"}");
        StringBuilder border = new StringBuilder();
        for (double[] corner : CORNERS) {
            // Builds a JSON array of {latitude, longitude} objects from CORNERS, with a comma
            // before every object but the first.
            border.append(border.length() == 0 ? "" : ",").append("{\"latitude\":").append(corner[0])
                    .append(",\"longitude\":").append(corner[1]).append("}");
        }
        post("newField", "{\"requirementId\":1,\"name\":\"东地块\",\"cropType\":\"小麦\",\"border\":[" + border + "]}");
    }

    private static Object read(Object owner, String name) {
        try {
            // getDeclaredField looks only at the object's own class, so the field must be declared
            // there and not inherited; any reflection failure fails the test as an AssertionError.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static MarkerManager overlay() {
        // The overlay the map uses for markers, the vehicle position and the boundary; the tests
        // read all map state through it.
        return LocationService.getInstance(RuntimeEnvironment.getApplication()).getStyleManager().getLocationOverlay();
    }

    /** The boundary drawn on the map (GCJ-02); empty if none. */
    private static List<LatLng> boundary() {
        // Read by reflection from the overlay's private field. With no boundary drawn yet the list
        // is empty, so comparisons with an expected list fail cleanly instead of throwing on null.
        Polygon polygon = (Polygon) read(overlay(), "polygon");
        return polygon == null ? new ArrayList<>() : polygon.getPoints();
    }

    private static List<LatLng> onTheMap(double[][] corners) {
        List<LatLng> points = new ArrayList<>();
        for (double[] corner : corners) {
            // The map draws in GCJ-02, so the WGS-84 corners are converted before they are
            // compared with what the map holds.
            points.add(CoordinateConverter.toGcj02(new LatLng(corner[0], corner[1])));
        }
        return points;
    }

    @Test
    public void aTappedFieldOfTheListedRequirementIsDrawnOnTheMap() throws Exception {
        seedField();
        logIn("admin");
        openThePanel();
        // The field button shows the requirement menu; picking requirement 0 and then field 0
        // draws that field's border and hides the menu.
        tap(R.id.syd_dot_field);
        View menu = panel.findViewById(R.id.ll_require_field);
        waitFor(() -> menu.getVisibility() == View.VISIBLE);
        tapRow(R.id.rlv_requirements, 0);
        tapRow(R.id.rlv_field, 0);
        // Compared as ordered lists, so the drawn border must keep the corner order that seedField
        // posted.
        assertEquals(onTheMap(CORNERS), boundary());
        assertEquals(View.INVISIBLE, menu.getVisibility());
    }

    /** Fills in the requirement dialog and confirms it. */
    private static Dialog fillIn(String name, String second) {
        // The dialog is taken as the latest one shown, so it must be the last dialog opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_requirement_dialog_name)).setText(name);
        ((TextView) dialog.findViewById(R.id.et_requirement_dialog_second)).setText(second);
        // Confirm sends both text fields. The first is the name; the second is the address for a
        // requirement and the crop type for a field, matching the bodies in seedField.
        dialog.findViewById(R.id.btn_requirement_dialog_confirm).performClick();
        return dialog;
    }

    /** As admin, the plan panel's field button, then a requirement added and its dialog filled in. */
    private Dialog requirementAdded(String name, String second) throws Exception {
        logIn("admin");
        openThePanel();
        tap(R.id.syd_dot_field);
        tap(R.id.rl_add_require);
        return fillIn(name, second);
    }

    private String rowText(int list, int row, int text) {
        // Reads a text view inside the given list row; the row must already be shown.
        return ((TextView) ((ViewGroup) panel.findViewById(list)).getChildAt(row).findViewById(text)).getText().toString();
    }

    @Test
    public void aRequirementAndAFieldAddedAreSavedAndListed() throws Exception {
        // The dialog closes once the requirement is saved, and the list row then shows the saved
        // name.
        Dialog dialog = requirementAdded("果园", "咸阳");
        tapRow(R.id.rlv_requirements, 0);
        assertEquals("果园", rowText(R.id.rlv_requirements, 0, R.id.tv_requirement_name));
        assertFalse(dialog.isShowing());

        // the requirement has no field yet: its list makes way for the add button
        View add = panel.findViewById(R.id.sib_add_field);
        waitFor(() -> add.getVisibility() == View.VISIBLE);
        tap(R.id.sib_add_field);
        fillIn("北坡", "苹果");
        tapRow(R.id.rlv_field, 0);
        // Field rows show the entered name and crop, each with a fixed label in front.
        assertEquals("地块名：北坡", rowText(R.id.rlv_field, 0, R.id.tv_field_name));
        assertEquals("作物：苹果", rowText(R.id.rlv_field, 0, R.id.tv_field_notes));
    }

    @Test
    public void aRequirementWithoutANameIsRefusedWithTheCloudsMessage() throws Exception {
        Dialog dialog = requirementAdded("", "咸阳");
        // The refusal text arrives as a toast. The dialog stays open and the requirement list
        // stays empty.
        waitFor(() -> ShadowToast.showedToast("需求名称不能为空"));
        assertTrue(dialog.isShowing());
        assertEquals(0, ((ViewGroup) panel.findViewById(R.id.rlv_requirements)).getChildCount());
    }

    /** A KML file of these points (WGS-84), as a user keeps one. */
    private File kml(double[][] points) throws IOException {
        // Each point becomes a Placemark. KML orders coordinates as longitude, latitude, altitude,
        // hence point[1] first and an altitude of 0.
        StringBuilder kml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>\n");
        for (double[] point : points) {
            kml.append("<Placemark><Point><coordinates>").append(point[1]).append(',').append(point[0])
                    .append(",0</coordinates></Point></Placemark>\n");
        }
        // Written to the app's external files directory under one fixed name, so each call
        // overwrites the last file.
        File file = new File(context.getExternalFilesDir(null), "field.kml");
        Files.write(file.toPath(), kml.append("</Document></kml>\n").toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Taps the file button and picks this file in the chooser the app starts. */
    private void pick(File file) throws InterruptedException {
        tap(R.id.syd_dot_file);
        // The file button starts a chooser for a result. The test checks request code 111 and the
        // GET_CONTENT action, then answers as the chooser would, with the file's Uri.
        ShadowActivity.IntentForResult chooser = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(111, chooser.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        shadowOf(map).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void anImportedBoundaryIsUploadedToTheTappedField() throws Exception {
        // Imports a boundary over field 0 and uploads it; the field, redrawn from the cloud, must
        // carry the new border.
        seedField();
        logIn("admin");
        openThePanel();
        tap(R.id.syd_dot_field);
        tapRow(R.id.rlv_requirements, 0);
        tapRow(R.id.rlv_field, 0);
        // the field's south half, from a file
        double middle = (SOUTH + NORTH) / 2;
        // middle is 31.2305, so the half runs from 31.2300 to 31.2305 north and across the full
        // width east.
        double[][] half = {{SOUTH, WEST}, {SOUTH, EAST}, {middle, EAST}, {middle, WEST}};
        pick(kml(half));
        // The import draws the file's points as the boundary, converted like any other points.
        waitFor(() -> boundary().equals(onTheMap(half)));

        tap(R.id.syd_dot_sync_cloud);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm title carries the computed area in mu; only its form, digits and a point, is
        // checked.
        assertTrue(shadowOf(confirm).getTitle().toString().matches("地块面积：[0-9.]+亩，是否上传到云端？"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.showedToast("上传航线到云端：成功"));

        // the field, tapped again, is drawn with its new border
        tap(R.id.syd_dot_field);
        tapRow(R.id.rlv_requirements, 0);
        tapRow(R.id.rlv_field, 0);
        // Each point is checked within 1e-6 degrees rather than by exact equality, since the
        // border has been to the cloud and back.
        List<LatLng> drawn = boundary();
        assertEquals(4, drawn.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(onTheMap(half).get(i).latitude, drawn.get(i).latitude, 1e-6);
            assertEquals(onTheMap(half).get(i).longitude, drawn.get(i).longitude, 1e-6);
        }
    }

    @Test
    public void theFirstUseGuideShowsOnceAndNotAgain() throws Exception {
        // the preferences outlive a test: a first use as the app has never shown the guide
        AppPreferences.putBoolean(context, "isShowGuide", true);
        logIn("admin");
        openThePanel();
        // The guide is added as the last child of the content view; the count taken first lets the
        // test check that the guide is removed.
        ViewGroup content = map.findViewById(android.R.id.content);
        int shown = content.getChildCount();
        View guide = content.getChildAt(shown - 1);
        int taps = 0;
        // Each click shows the next page, and the guide leaves the view tree after the last page.
        // The cap of 10 ends the loop if the guide never goes, and the assertion below then fails.
        while (guide.getParent() != null && taps < 10) {
            guide.performClick();
            taps++;
        }
        // a page for each of the field, dotting, device dotting and sync buttons, shown; then the guide is gone
        assertEquals(4, taps);
        for (int id : new int[]{R.id.syd_dot_field, R.id.syd_dot_add, R.id.syd_dot_device, R.id.syd_dot_sync}) {
            assertEquals(View.VISIBLE, panel.findViewById(id).getVisibility());
        }
        assertEquals(shown - 1, content.getChildCount());

        // The draw button takes one tap each 300 ms, and openThePanel tapped it just before.
        Thread.sleep(310);
        map.findViewById(R.id.syd_iv_draw).performClick();
        // A new screen and a new login. The preference now records that the guide was shown, so no
        // extra child is added.
        screen.destroy();
        logIn("admin");
        openThePanel();
        assertEquals(shown - 1, ((ViewGroup) map.findViewById(android.R.id.content)).getChildCount());
    }

    /** The vehicle paired and found, tapped in the connection panel's Bluetooth list; its socket read raw here. */
    private void connectBluetooth() throws Exception {
        // Bluetooth permissions are granted here, only for the tests that link by Bluetooth.
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        receiver = AppScreens.bluetoothToTheVehicle(map);
        // The connection comes up asynchronously, and the frames written later need the link to be
        // up.
        waitFor(() -> BluetoothClientManager.getInstance().isConnected());
    }

    /** The vehicle taken to a place; once the app has heard it there, the device button is tapped. */
    private void dotFromVehicle(double[] place) throws InterruptedException {
        hearTheVehicleAt(place);
        // Counted before the tap, so exactly one new marker shows that the tap dotted one point.
        int dotted = overlay().getMarkers().size();
        tap(R.id.syd_dot_device);
        assertEquals(dotted + 1, overlay().getMarkers().size());
    }

    private void hearTheVehicleAt(double[] place) throws InterruptedException {
        vehicle.moveTo(place[0], place[1]);
        // Rounded to seven decimals before an exact equals check against the overlay's vehicle
        // position; the device button is tapped only after that position matches.
        LatLng there = new LatLng(Math.round(place[0] * 1e7) / 1e7, Math.round(place[1] * 1e7) / 1e7);
        waitFor(() -> there.equals(overlay().getUavLatLng()));
    }

    /** The receiver's fix (an NMEA GGA sentence) on the Bluetooth link; once the app has it, the phone button is tapped. */
    private void dotFromPhone(double[] place) throws Exception {
        // Each coordinate is written as whole degrees followed by decimal minutes. 31.2300 gives
        // 31 and 13.8 minutes, written 3113.8000; 121.4730 gives 121 and 28.38 minutes, written
        // 12128.3800. The remaining fields are fixed.
        String body = String.format(Locale.US, "GNGGA,081500.00,%02d%07.4f,N,%03d%07.4f,E,4,14,0.6,12.0,M,0.0,M,,",
                (int) place[0], place[0] % 1 * 60, (int) place[1], place[1] % 1 * 60);
        // The NMEA checksum is the XOR of every character between $ and *, written as two
        // upper-case hex digits.
        int checksum = 0;
        for (char c : body.toCharArray()) {
            checksum ^= c;
        }
        receiver.getInputStreamFeeder().write(String.format(Locale.US, "$%s*%02X\r\n", body, checksum)
                .getBytes(StandardCharsets.US_ASCII));
        waitFor(() -> {
            // Read by reflection, with a 1e-5 degree tolerance because the minutes carry only four
            // decimals.
            LatLng heard = (LatLng) read(overlay(), "lastUavLatLng");
            return heard != null && Math.abs(heard.latitude - place[0]) < 1e-5 && Math.abs(heard.longitude - place[1]) < 1e-5;
        });
        int dotted = overlay().getMarkers().size();
        tap(R.id.syd_dot_person);
        assertEquals(dotted + 1, overlay().getMarkers().size());
    }

    /** Half a second on: the points dropped onto the map have come to rest. */
    private static void settle() {
        // Moving 600 ms on the looper clock lets the dropped markers finish moving, so positions
        // read afterwards are final.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Where the dotted points rest on the map. */
    private List<LatLng> dotted() {
        // Settles first, so every read sees the points at rest; waitFor loops that call this also
        // move the looper clock on.
        settle();
        List<LatLng> points = new ArrayList<>();
        for (Marker marker : overlay().getMarkers()) {
            points.add(marker.getPosition());
        }
        return points;
    }

    @Test
    public void theVehiclesPositionsAreDottedTheLastUndoneAndAllCleared() throws Exception {
        logIn("admin");
        // The vehicle listens on a free TCP port (0), and the map links to it over Wi-Fi.
        AppScreens.wifiToTheVehicle(map, vehicle.listenTcp(0));
        openThePanel();
        // The add button starts dotting before any point is taken.
        tap(R.id.syd_dot_add);
        assertTrue(ShadowToast.showedToast("开始打点"));
        for (int i = 0; i < 3; i++) {
            dotFromVehicle(CORNERS[i]);
        }
        assertEquals(onTheMap(new double[][]{CORNERS[0], CORNERS[1], CORNERS[2]}), dotted());

        // Undo removes only the last point and leaves the first two.
        tap(R.id.syd_dot_delete_location);
        assertTrue(ShadowToast.showedToast("删除最后一个点成功"));
        assertEquals(onTheMap(new double[][]{CORNERS[0], CORNERS[1]}), dotted());

        // A long press on the add button clears every point; performLongClick returns true only
        // when a handler consumed the press.
        assertTrue(panel.findViewById(R.id.syd_dot_add).performLongClick());
        assertTrue(ShadowToast.showedToast("清除打点信息:成功"));
        assertEquals(0, dotted().size());
    }

    @Test
    public void thePhonesFixesAreDottedAndAPointPutBetweenTwoInTheEditor() throws Exception {
        logIn("admin");
        connectBluetooth();
        openThePanel();
        tap(R.id.syd_dot_add);
        for (int i = 0; i < 3; i++) {
            dotFromPhone(CORNERS[i]);
        }
        List<LatLng> dotted = dotted();
        for (int i = 0; i < 3; i++) {
            // the fix is given in ten-thousandths of a minute
            assertEquals(onTheMap(CORNERS).get(i).latitude, dotted.get(i).latitude, 1e-5);
            assertEquals(onTheMap(CORNERS).get(i).longitude, dotted.get(i).longitude, 1e-5);
        }

        // The help button opens the point editor, which lists the dotted points.
        tap(R.id.syd_dot_help);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.syd_dot_editor_ll).getVisibility());
        // the editor numbers the points afresh on the map
        settle();
        // the first point, then the second, puts a point between them
        tapRow(R.id.rlv_editors, 0);
        tapRow(R.id.rlv_editors, 1);
        ViewGroup rows = panel.findViewById(R.id.rlv_editors);
        // Tapping two neighbouring rows inserts a point between them, so three rows become four.
        waitFor(() -> rows.getChildCount() == 4);
        // The inserted point is the plain midpoint of the first two in map coordinates. The first
        // two corners share a latitude, so it lies halfway along the southern edge.
        LatLng between = new LatLng((dotted.get(0).latitude + dotted.get(1).latitude) / 2,
                (dotted.get(0).longitude + dotted.get(1).longitude) / 2);
        assertEquals(Arrays.asList(dotted.get(0), between, dotted.get(1), dotted.get(2)), dotted());
    }

    @Test
    public void timedDottingDotsTheVehiclesPlacesUntilStopped() throws Exception {
        logIn("admin");
        AppScreens.wifiToTheVehicle(map, vehicle.listenTcp(0));
        openThePanel();
        tap(R.id.syd_dot_add);
        hearTheVehicleAt(CORNERS[0]);
        // A long press on the device button asks whether to start timed dotting, and the positive
        // button confirms.
        panel.findViewById(R.id.syd_dot_device).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        View stop = panel.findViewById(R.id.syd_dot_stop);
        // The stop button shows only while timed dotting runs.
        assertEquals(View.VISIBLE, stop.getVisibility());
        waitFor(() -> dotted().size() == 1);
        vehicle.moveTo(CORNERS[1][0], CORNERS[1][1]);
        waitFor(() -> dotted().size() == 2);
        assertEquals(onTheMap(new double[][]{CORNERS[0], CORNERS[1]}), dotted());

        tap(R.id.syd_dot_stop);
        assertEquals(View.GONE, stop.getVisibility());
        // the dotting thread ends after the round it is in
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getClass().getSimpleName().equals("StatusPollThread")));
        // No point is added after the thread has gone, so the count stays at two.
        assertEquals(2, dotted().size());
    }

    @Test
    public void theDottedRouteIsSyncedToTheVehicle() throws Exception {
        logIn("admin");
        AppScreens.wifiToTheVehicle(map, vehicle.listenTcp(0));
        openThePanel();
        tap(R.id.syd_dot_add);
        for (int i = 0; i < 3; i++) {
            dotFromVehicle(CORNERS[i]);
        }
        assertEquals(onTheMap(new double[][]{CORNERS[0], CORNERS[1], CORNERS[2]}), dotted());
        // Sync uploads the dotted route. A progress dialog shows while the upload runs and is
        // closed on success.
        tap(R.id.syd_dot_sync);
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> ShadowToast.showedToast("航线上传成功"));
        assertFalse(progress.isShowing());
        // Items hold latitude and longitude as integers scaled by 1e7. A tolerance of 20 units is
        // 2e-6 degrees, and the third item is the north-east corner, the last one dotted.
        List<MissionItemInt> mission = vehicle.missions.getMission();
        assertEquals(3, mission.size());
        assertEquals(NORTH * 1e7, mission.get(2).x(), 20);
        assertEquals(EAST * 1e7, mission.get(2).y(), 20);
        assertEquals(MavFrame.MAV_FRAME_GLOBAL_RELATIVE_ALT, mission.get(2).frame().entry());
    }

    /** The vehicle's position frame (DEVICE_LOCATION: longitude, latitude as degrees and minutes, 1e-7) on the link. */
    private void flyOver(double lat, double lon) throws IOException {
        DeviceLoacationBean location = new DeviceLoacationBean();
        // Little-endian ints, longitude first and then latitude; the other 16 of the 24 bytes stay
        // zero.
        location.setData(ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(degreesAndMinutes(lon)).putInt(degreesAndMinutes(lat)).array());
        SydBluetoothMessageBean<DeviceLoacationBean> frame = new SydBluetoothMessageBean<>();
        frame.setBody(location);
        receiver.getInputStreamFeeder().write(frame.getByte());
    }

    private static int degreesAndMinutes(double degrees) {
        // Whole degrees, then the fraction turned to minutes divided by 100. 121.4730 gives 121 +
        // 0.473 × 0.6 = 121.2838, times 1e7 = 1212838000, still below the int limit; 31.2300 gives
        // 311380000.
        return (int) Math.round(((int) degrees + degrees % 1 * 0.6) * 1e7);
    }

    /** The vendor frame that starts (1) or stops (2) the vehicle's mission. */
    private static byte[] missionStatus(boolean started) {
        DeviceMissionStatusSetBean status = new DeviceMissionStatusSetBean();
        status.setMissionStatus(started);
        SydBluetoothMessageBean<DeviceMissionStatusSetBean> frame = new SydBluetoothMessageBean<>();
        frame.setBody(status);
        return frame.getByte();
    }

    /**
     * Another user's mission panel, linked to the vehicle (which hears the link; its track is told here), its
     * mission started over the tapped field.
     */
    private SydCustomButton startTheMission() throws Exception {
        seedField();
        logIn("pilot");
        connectBluetooth();
        // The vehicle reads what the app writes on the socket and sends its answers nowhere; the
        // track is fed into the receiver here instead.
        vehicle.serveFrames(receiver.getOutputStreamSink(), OutputStream.nullOutputStream());
        openThePanel();
        // Logged in as pilot, the dotting add button is hidden and the mission button is used.
        assertEquals(View.GONE, panel.findViewById(R.id.syd_dot_add).getVisibility());
        tap(R.id.syd_dot_field);
        tapRow(R.id.rlv_requirements, 0);
        tapRow(R.id.rlv_field, 0);
        SydCustomButton mission = panel.findViewById(R.id.syd_dot_mission);
        tap(R.id.syd_dot_mission);
        // The label changes once the mission starts, and the start frame must be the next vendor
        // frame the vehicle gets within 5 s.
        assertEquals("停止任务", label(mission));
        assertArrayEquals(missionStatus(true), vehicle.nextVendorFrame(5000));
        return mission;
    }

    private static String label(View button) {
        return ((TextView) button.findViewById(R.id.stv_title_bar_text)).getText().toString();
    }

    /** The vehicle's track, as fractions (north, east) of the field, told over the link. */
    private void fly(double[][] track) throws Exception {
        for (double[] at : track) {
            // Each position told adds one marker. Waiting for exactly one more keeps the frames
            // one at a time and in order.
            int told = overlay().getMarkers().size() + 1;
            // Fractions map into the field: north 0.5 gives 31.2305 and east 0.5 gives 121.4735.
            flyOver(SOUTH + at[0] * (NORTH - SOUTH), WEST + at[1] * (EAST - WEST));
            waitFor(() -> overlay().getMarkers().size() == told);
        }
    }

    @Test
    public void aMissionIsStartedAndStoppedAndItsFlightRecordPosted() throws Exception {
        SydCustomButton mission = startTheMission();
        // the vehicle works round the field inside its edges
        List<double[]> track = new ArrayList<>();
        // Sixteen points zig-zag between the south and north edges, then eighteen between the west
        // and east edges, all kept 5% inside the field: 34 points in all.
        for (int i = 0; i < 8; i++) {
            track.add(new double[]{0.05, 0.05 + 0.1 * i});
            track.add(new double[]{0.95, 0.85 - 0.1 * i});
        }
        for (int i = 0; i < 9; i++) {
            track.add(new double[]{0.05 + 0.1 * i, 0.85});
            track.add(new double[]{0.95 - 0.1 * i, 0.05});
        }
        fly(track.toArray(new double[0][]));

        tap(R.id.syd_dot_mission);
        assertEquals("开始任务", label(mission));
        assertArrayEquals(missionStatus(false), vehicle.nextVendorFrame(5000));
        waitFor(() -> ShadowToast.showedToast(context.getString(R.string.body_status_upload_succeed)));
        // the cloud keeps the record: the field tapped, and the area the track encloses (3391 m², 1.5 mu a 1000 m²)
        JsonObject flight = cloud.flights().get(0);
        assertEquals(2, flight.get("fieldId").getAsInt());
        // 3391 × 1.5 / 1000 = 5.0865, so the 0.005 tolerance covers rounding to 5.086.
        assertEquals(5.086, flight.get("workArea").getAsDouble(), 0.005);
    }

    @Test
    public void aMissionOverTooFewPointsIsRefused() throws Exception {
        startTheMission();
        // Two points are too few to stop on, so tapping the mission button shows the refusal
        // toast.
        fly(new double[][]{{0.1, 0.1}, {0.2, 0.1}});
        tap(R.id.syd_dot_mission);
        waitFor(() -> ShadowToast.showedToast(context.getString(R.string.syd_draw_confirm_point_false)));
    }
}
