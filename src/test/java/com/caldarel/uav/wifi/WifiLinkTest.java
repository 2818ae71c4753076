package com.caldarel.uav.wifi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.state.UavCallbackImpl;
import com.caldarel.uav.tools.AppScreens;
import com.caldarel.uav.util.prefs.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** The Wi-Fi link's failure rule; the link itself is driven from the map screen in ConnectionPanelTest. */
@RunWith(RobolectricTestRunner.class)
public class WifiLinkTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectionEventBus bus = ConnectionEventBus.getInstance();
    private final BlockingQueue<String> statuses = new LinkedBlockingQueue<>();
    private volatile IOException connectFailure;

    @Before
    public void startBus() {
        // as MapController starts it
        bus.start(context);
        bus.setUavCallback(new UavCallbackImpl());
        bus.registerConnectionListener(20, (type, connected) -> statuses.add(type + " " + connected));
    }

    @After
    public void stop() {
        WifiConnection.getInstance().disconnect();
        bus.stop();
    }

    /** Enters the address in the Wi-Fi settings dialog and saves it. */
    private void saveWifiSettings(int port) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WifiConnection.getInstance().showConfigDialog(activity);
        AppScreens.saveWifi("127.0.0.1", String.valueOf(port));
    }

    /** What the Wi-Fi card of the connection dialog does: connect off the UI thread to the saved address. */
    private Thread connectToSavedAddress() {
        Thread thread = new Thread(() -> {
            try {
                WifiConnection.getInstance().connect(AppPreferences.getString(context, "sydIpKey", "192.168.1.222"),
                        AppPreferences.getInt(context, "sydPortKey", 6666));
            } catch (IOException e) {
                connectFailure = e;
            }
        });
        thread.start();
        return thread;
    }

    @Test
    public void aPortWhereNothingListensFailsTheConnection() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        saveWifiSettings(port);
        connectToSavedAddress().join(5000);
        assertTrue(connectFailure != null);
        assertTrue(statuses.isEmpty());
        assertFalse(ConnectionState.wifiConnected);
    }
}
