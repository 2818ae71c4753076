package com.caldarel.uav.developer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import app.map.location.CoordinateConverter;
import app.map.location.LocationService;
import app.map.location.LocationStyleManager;

import cloud.CloudServer;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.caldarel.provider.javastruct.DeviceLoacationBean;
import com.caldarel.provider.javastruct.SydBluetoothMessageBean;
import com.caldarel.uav.R;
import com.caldarel.uav.bluetooth.BluetoothClientManager;
import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.callback.DeviceCallbackK;
import com.caldarel.uav.config.MapConstant;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.state.UavCallbackImpl;
import com.caldarel.uav.ui.map.bean.EditLatLng;
import com.caldarel.uav.ui.map.bean.Position;
import com.caldarel.uav.ui.map.bean.Requirement;
import com.caldarel.uav.ui.map.bean.SydCreateField;
import com.caldarel.uav.ui.map.bean.SydFieldResponse.FieldSurveysBean;
import com.caldarel.uav.wifi.WifiConnection;

import io.dronefleet.mavlink.common.GlobalPositionInt;
import io.dronefleet.mavlink.common.MissionItemInt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import vehicle.Vehicle;

/**
 * The plan/draw panel's job driven through its presenter as SydDrawDialog drives it, against the cloud stand-in,
 * the vehicle stand-in on the Wi-Fi link and a hand-held receiver on the Bluetooth socket (socket mode).
 */
@RunWith(RobolectricTestRunner.class)
public class DrawJobTest {
    /** A field of about 110 m north to south by 95 m east to west round the vehicle (WGS-84). */
    private static final double SOUTH = 31.2300, NORTH = 31.2310, WEST = 121.4730, EAST = 121.4740;

    private final Application context = RuntimeEnvironment.getApplication();
    private final ConnectionEventBus bus = ConnectionEventBus.getInstance();
    private final CloudServer cloud = new CloudServer(new CloudServer.Settings());
    private final Vehicle vehicle = new Vehicle();
    /** What the presenter tells the panel: what, obj. */
    private final BlockingQueue<Object[]> panel = new LinkedBlockingQueue<>();
    private final BlockingQueue<Object> link = new LinkedBlockingQueue<>();
    /** Mission requests the panel leaves unanswered the first time. */
    private final Set<Integer> unanswered = new HashSet<>();
    private DrawDialogServiceImpl presenter;
    private ShadowBluetoothSocket receiver;

    @Before
    public void openTheDrawPanel() throws IOException {
        cloud.start();
        bus.start(context);
        bus.setUavCallback(new UavCallbackImpl());
        BluetoothClientManager.getInstance().reset();
        // a link left up by an earlier test would take the messages
        ConnectionState.bluetoothConnected = false;
        ConnectionState.wifiConnected = false;
        TextureMapView mapView = new TextureMapView(context);
        mapView.onCreate(null);
        LocationService.getInstance(context).getStyleManager().bindMap(mapView.getMap(), false);
        // nothing in the app sets this yet; the map would as it shows the draw panel
        MapConstant.sIsDrawDialog = true;
        MapConstant.sIsDotting = false;
        // SydDrawDialog.initView: its handler, the presenter, the view attached, the controller made
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        presenter = new DrawDialogServiceImpl(activity, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                panel.add(new Object[]{msg.what, msg.obj});
                if (msg.what == 1 && !unanswered.remove(msg.obj)) {
                    presenter.requestUploadMissionSeq((int) msg.obj);
                }
            }
        });
        presenter.attachView(new DeviceCallbackK() {
        });
        if (presenter.needsRestore()) {
            presenter.restore();
        }
        bus.registerMessageListener(30, (text, packet, bean) -> link.add(packet != null ? packet.getPayload() : text));
    }

    @After
    public void close() throws Exception {
        WifiConnection.getInstance().disconnect();
        BluetoothClientManager.getInstance().disconnect();
        BluetoothClientManager.getInstance().reset();
        BluetoothClientManager.getInstance().setSocketMode(false);
        vehicle.close();
        cloud.stop();
        bus.stop();
        // the links' last words may have found the bus gone
        ConnectionState.bluetoothConnected = false;
        ConnectionState.wifiConnected = false;
        for (Class<?> c : new Class<?>[]{LocationService.class, LocationStyleManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** The next message to the panel with this code; its obj. */
    private Object panel(int what) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            Object[] message = panel.poll(500, TimeUnit.MILLISECONDS);
            if (message != null && (int) message[0] == what) {
                return message[1];
            }
        }
        throw new AssertionError("no message " + what);
    }

    /** A requirement and a field in it, as the cloud keeps them. */
    private void seedField() throws IOException {
        post("newRequirement", "{\"name\":\"麦田\",\"address\":\"西安\",\"notes\":\"春播\"}");
        post("newField", "{\"requirementId\":1,\"name\":\"东地块\",\"cropType\":\"小麦\"}");
    }

    private void post(String api, String json) throws IOException {
        new OkHttpClient().newCall(new Request.Builder().url("http://cloud.example:8088/api/app/" + api)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute().close();
    }

    @SuppressWarnings("unchecked")
    private FieldSurveysBean loadTheField() throws InterruptedException {
        presenter.loadRequirements();
        panel(5);
        presenter.loadFieldSurveys(0, null);
        return ((List<FieldSurveysBean>) panel(4)).get(0);
    }

    private void connectWifi() throws InterruptedException {
        int port;
        try {
            port = vehicle.listenTcp(0);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        new Thread(() -> {
            try {
                WifiConnection.getInstance().connect("127.0.0.1", port);
            } catch (IOException e) {
                // the link never came up: waitFor fails
            }
        }).start();
        waitFor(() -> ConnectionState.wifiConnected);
    }

    /** The receiver paired and found, picked in the Bluetooth device list, its socket read raw. */
    private void connectBluetooth() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(device).setName("SYD-RTK");
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_DUAL);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -40, 0));
        BluetoothClientManager.getInstance().setSocketMode(true);
        BluetoothClientManager.getInstance().withContext(context)
                .showDeviceDialog(Robolectric.buildActivity(Activity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup list = ShadowDialog.getLatestDialog().findViewById(R.id.syd_rlv_bluetooth);
        list.getChildAt(0).performClick();
        receiver = shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
        waitFor(() -> ConnectionState.bluetoothConnected && BluetoothClientManager.getInstance().isConnected());
    }

    private interface Condition {
        boolean met();
    }

    private static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.met()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The vehicle taken to a place; once the app has heard it there, the device dot is tapped. */
    private void dotFromVehicle(double lat, double lon) throws InterruptedException {
        vehicle.moveTo(lat, lon);
        Object heard;
        do {
            heard = link.poll(8, TimeUnit.SECONDS);
            assertTrue("no position", heard != null);
        } while (!(heard instanceof GlobalPositionInt && ((GlobalPositionInt) heard).lat() == Math.round(lat * 1e7)
                && ((GlobalPositionInt) heard).lon() == Math.round(lon * 1e7)));
        assertTrue(presenter.uavPlotPoint());
    }

    /** The receiver's fix (an NMEA GGA sentence) on the Bluetooth link; once the app has it, the phone dot is tapped. */
    private void dotFromPhone(double lat, double lon) throws Exception {
        String body = String.format(Locale.US, "GNGGA,081500.00,%02d%07.4f,N,%03d%07.4f,E,4,14,0.6,12.0,M,0.0,M,,",
                (int) lat, lat % 1 * 60, (int) lon, lon % 1 * 60);
        int checksum = 0;
        for (char c : body.toCharArray()) {
            checksum ^= c;
        }
        receiver.getInputStreamFeeder().write(String.format(Locale.US, "$%s*%02X\r\n", body, checksum)
                .getBytes(StandardCharsets.US_ASCII));
        Object heard;
        do {
            heard = link.poll(8, TimeUnit.SECONDS);
            assertTrue("no fix", heard != null);
        } while (!(heard instanceof String && ((String) heard).contains("GpsState")));
        assertTrue(presenter.personPlotPoint());
    }

    /** The field's border on the map (GCJ-02), as a tap on the field hands it to checkPositions. */
    private static List<Position> fieldOnTheMap() {
        List<Position> border = new ArrayList<>();
        for (double[] corner : new double[][]{{SOUTH, WEST}, {SOUTH, EAST}, {NORTH, EAST}, {NORTH, WEST}}) {
            LatLng gcj = CoordinateConverter.toGcj02(new LatLng(corner[0], corner[1]));
            Position position = new Position();
            position.latitude = gcj.latitude;
            position.longitude = gcj.longitude;
            border.add(position);
        }
        return border;
    }

    /** The vehicle's position frame (DEVICE_LOCATION: longitude, latitude as degrees and minutes, 1e-7) on the link. */
    private void flyOver(double lat, double lon) throws IOException {
        DeviceLoacationBean location = new DeviceLoacationBean();
        location.setData(ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(degreesAndMinutes(lon)).putInt(degreesAndMinutes(lat)).array());
        SydBluetoothMessageBean<DeviceLoacationBean> frame = new SydBluetoothMessageBean<>();
        frame.setBody(location);
        receiver.getInputStreamFeeder().write(frame.getByte());
    }

    private static int degreesAndMinutes(double degrees) {
        return (int) Math.round(((int) degrees + degrees % 1 * 0.6) * 1e7);
    }

    private int markersOnTheMap() {
        return presenter.getMapProvider().getLocationOverlay().getMarkers().size();
    }

    @Test
    public void requirementsAndFieldsLoadFromTheCloud() throws Exception {
        seedField();
        FieldSurveysBean field = loadTheField();
        assertEquals("麦田", presenter.getRequirements().get(0).getName());
        assertEquals("东地块", field.name);
        assertEquals("小麦", field.cropType);
    }

    @Test
    public void aNewRequirementAndFieldAreCreatedThenListed() throws Exception {
        // what the requirement dialog sends: a new requirement (1), then a new field in it (3)
        Requirement requirement = new Requirement();
        requirement.name = "果园";
        requirement.address = "咸阳";
        assertTrue(presenter.sendCommand(JSON.toJSONString(requirement), 1));
        presenter.loadRequirements();
        panel(5);
        assertEquals("果园", presenter.getRequirements().get(0).getName());

        SydCreateField field = new SydCreateField();
        field.setRequirementId(presenter.getRequirements().get(0).getId());
        field.setName("北坡");
        field.setTimestamp(System.currentTimeMillis());
        assertTrue(presenter.validate(JSON.toJSONString(field), 3));
        presenter.loadFieldSurveys(0, null);
        assertEquals("北坡", ((List<FieldSurveysBean>) panel(4)).get(0).name);
    }

    @Test
    public void theVehiclesPositionsAreDottedAndOneUndone() throws Exception {
        connectWifi();
        assertTrue(presenter.toggleDotting());
        dotFromVehicle(SOUTH, WEST);
        dotFromVehicle(SOUTH, EAST);
        dotFromVehicle(NORTH, EAST);
        List<LatLng> dotted = presenter.getLatLngs();
        assertEquals(3, dotted.size());
        assertEquals(CoordinateConverter.toGcj02(new LatLng(NORTH, EAST)), dotted.get(2));

        assertTrue(presenter.dotCancel());
        assertEquals(2, presenter.getLatLngs().size());
    }

    @Test
    public void thePhonesFixesAreDottedAndOneEdited() throws Exception {
        connectBluetooth();
        assertTrue(presenter.toggleDotting());
        dotFromPhone(SOUTH, WEST);
        dotFromPhone(SOUTH, EAST);
        dotFromPhone(NORTH, EAST);
        List<LatLng> dotted = new ArrayList<>(presenter.getLatLngs());
        assertEquals(3, dotted.size());

        // the point editor: the first point, then the second, puts a point between them
        assertEquals(3, presenter.getEditPoints().size());
        presenter.getEditPointsAt(0);
        List<EditLatLng> edited = presenter.getEditPointsAt(1);
        assertEquals(4, edited.size());
        LatLng between = new LatLng((dotted.get(0).latitude + dotted.get(1).latitude) / 2,
                (dotted.get(0).longitude + dotted.get(1).longitude) / 2);
        assertEquals(between, edited.get(1).getLatLng());
        assertEquals(Arrays.asList(dotted.get(0), between, dotted.get(1), dotted.get(2)), presenter.getLatLngs());
    }

    @Test
    public void theRouteGoesToTheVehicleByTheMissionProtocol() throws Exception {
        connectWifi();
        presenter.toggleDotting();
        dotFromVehicle(SOUTH, WEST);
        dotFromVehicle(SOUTH, EAST);
        dotFromVehicle(NORTH, EAST);

        presenter.uploadMission();
        assertEquals("航线上传成功", panel(2));
        List<MissionItemInt> mission = vehicle.missions.getMission();
        assertEquals(3, mission.size());
        assertEquals(2, mission.get(2).seq());
        assertEquals(NORTH * 1e7, mission.get(2).x(), 20);
        assertEquals(EAST * 1e7, mission.get(2).y(), 20);
    }

    @Test
    public void aRepeatedRequestIsAnsweredAgain() throws Exception {
        connectWifi();
        presenter.toggleDotting();
        dotFromVehicle(SOUTH, WEST);
        dotFromVehicle(SOUTH, EAST);

        // the answer to the request for item 1 is lost: the vehicle asks again, and gets it
        unanswered.add(1);
        presenter.uploadMission();
        List<Object> requested = new ArrayList<>();
        Object[] message;
        do {
            message = panel.poll(8, TimeUnit.SECONDS);
            assertTrue("no ack", message != null);
            if ((int) message[0] == 1) {
                requested.add(message[1]);
            }
        } while ((int) message[0] != 2);
        assertEquals("航线上传成功", message[1]);
        assertTrue(Collections.frequency(requested, 1) > 1);
        assertEquals(2, vehicle.missions.getMission().size());
    }

    @Test
    public void theFieldSurveyIsUploadedAndListedAgain() throws Exception {
        seedField();
        FieldSurveysBean field = loadTheField();
        // the cloud-sync click: the dotted points as the field's border (WGS-84) and its area in mu
        field.border = new ArrayList<>();
        for (Position corner : fieldOnTheMap()) {
            LatLng wgs = CoordinateConverter.toWgs84(new LatLng(corner.latitude, corner.longitude));
            corner.latitude = wgs.latitude;
            corner.longitude = wgs.longitude;
            field.border.add(corner);
        }
        field.workArea = 15.7f;
        assertTrue(presenter.uploadFieldSurvey(field));

        FieldSurveysBean listed = loadTheField();
        assertEquals(4, listed.border.size());
        assertEquals(NORTH, listed.border.get(2).latitude, 1e-6);
        assertEquals(EAST, listed.border.get(2).longitude, 1e-6);
        assertEquals(15.7, listed.workArea, 1e-6);
        assertTrue(listed.surveyId > 0);
    }

    @Test
    public void aMissionIsStartedAndItsFlightRecordPosted() throws Exception {
        seedField();
        FieldSurveysBean field = loadTheField();
        connectBluetooth();
        assertTrue(presenter.checkPositions(fieldOnTheMap()));
        assertTrue(presenter.startMission());

        // the vehicle works round the field inside its edges, telling where it is: (north, east) fractions of it
        List<double[]> track = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            track.add(new double[]{0.05, 0.05 + 0.1 * i});
        }
        for (int i = 0; i < 9; i++) {
            track.add(new double[]{0.05 + 0.1 * i, 0.85});
        }
        for (int i = 0; i < 8; i++) {
            track.add(new double[]{0.95, 0.85 - 0.1 * i});
        }
        for (int i = 0; i < 9; i++) {
            track.add(new double[]{0.95 - 0.1 * i, 0.05});
        }
        for (int i = 0; i < track.size(); i++) {
            flyOver(SOUTH + track.get(i)[0] * (NORTH - SOUTH), WEST + track.get(i)[1] * (EAST - WEST));
            int told = i + 1;
            waitFor(() -> markersOnTheMap() == told);
        }

        presenter.stopMission(field);
        assertEquals(context.getString(R.string.body_status_upload_succeed), panel(10));
    }

    @Test
    public void aMissionOverTooFewPointsIsRefused() throws Exception {
        seedField();
        FieldSurveysBean field = loadTheField();
        connectBluetooth();
        assertTrue(presenter.checkPositions(fieldOnTheMap()));
        assertTrue(presenter.startMission());
        flyOver(SOUTH + 0.1 * (NORTH - SOUTH), WEST + 0.1 * (EAST - WEST));
        flyOver(SOUTH + 0.2 * (NORTH - SOUTH), WEST + 0.1 * (EAST - WEST));
        waitFor(() -> markersOnTheMap() == 2);

        presenter.stopMission(field);
        assertEquals(context.getString(R.string.syd_draw_confirm_point_false), panel(10));
    }
}
