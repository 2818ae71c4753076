/*
 * Drives the task panel's presenter under Robolectric and records each message it posts through a
 * handler that stands in for the views, keeping the message's what and what it carried. Each test
 * builds the presenter the way the dialog does. It then either presses a control with no link or
 * feeds one raw read of bytes, and checks which messages arrive and in what order. Connection and
 * protocol state is static and outlives each instance, so it is reset after every test.
 */
package com.caldarel.uav.ui.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.caldarel.provider.javastruct.DeviceEngineStatusBean;
import com.caldarel.provider.javastruct.SydBluetoothMessageBean;
import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.bus.MessageSender;
import com.caldarel.uav.callback.TaskDialogView;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.developer.StatusDialogPresenter;
import com.caldarel.uav.ui.map.bean.BlueToothData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class TaskControlsTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Views panel = new Views();

    /** A view's handler: what it was last given by what (obj, or arg1), and the whats in order. */
    private static final class Views extends Handler {
        final Map<Integer, Object> shown = new ConcurrentHashMap<>();
        final BlockingQueue<Integer> whats = new LinkedBlockingQueue<>();

        @Override
        public void handleMessage(Message msg) {
            shown.put(msg.what, msg.obj != null ? msg.obj : msg.arg1);
            whats.add(msg.what);
        }
    }

    /**
     * ConnectionState, BlueToothData and the event bus are shared statics, so they go back to
     * disconnected, new protocol and stopped before the next test runs.
     */
    @After
    public void stop() {
        ConnectionState.bluetoothConnected = false;
        BlueToothData.getInstance().setNewTreaty(true);
        ConnectionEventBus.getInstance().stop();
    }

    /** As SydTaskDialog.initView sets up its presenter. */
    private StatusDialogPresenter taskPanel() {
        StatusDialogPresenter presenter = new StatusDialogPresenter(activity, panel);
        // An empty view is enough here: the presenter only has to report itself attached so that
        // createStatusDialog runs.
        presenter.attachView(new TaskDialogView() {
        });
        if (presenter.isViewAttached()) {
            presenter.createStatusDialog();
        }
        return presenter;
    }

    @Test
    public void aLegacyControlWithNoLinkUpReportsItWasNotSent() {
        // the old protocol, as the common settings' switch selects it
        BlueToothData.getInstance().setNewTreaty(false);
        taskPanel().toggleDevice0();
        // poll returns null rather than blocking, so what 16 must already have been delivered when
        // toggleDevice0 returns; it carries the failure text as obj.
        assertEquals(Integer.valueOf(16), panel.whats.poll());
        assertEquals("发送失败", panel.shown.get(16));
        // The failed send is reported once and nothing else is posted.
        assertNull(panel.whats.poll());
    }

    @Test
    public void aStatusFrameWithAWrongCrcNeverReachesTheViews() throws Exception {
        taskPanel();
        ConnectionState.bluetoothConnected = true;
        SydBluetoothMessageBean<DeviceEngineStatusBean> frame = new SydBluetoothMessageBean<>();
        DeviceEngineStatusBean engine = new DeviceEngineStatusBean();
        byte[] data = new byte[44];
        data[20] = 100;
        engine.setData(data);
        frame.setBody(engine);
        // Both CRC bytes are inverted before the first getByte, so that copy cannot pass the
        // check. The expected speed of 50 further down means the copy taken after the second
        // setBody must pass it.
        frame.getCrc()[0] ^= 0xFF;
        frame.getCrc()[1] ^= 0xFF;
        byte[] wrong = frame.getByte();
        data[20] = 50;
        frame.setBody(engine);
        byte[] whole = frame.getByte();
        // one read: the tail byte of the frame before, the frame with the wrong CRC, a whole one
        byte[] read = new byte[1 + wrong.length + whole.length];
        read[0] = (byte) 0x9E;
        System.arraycopy(wrong, 0, read, 1, wrong.length);
        System.arraycopy(whole, 0, read, 1 + wrong.length, whole.length);
        // The three pieces arrive in one buffer, so the parser has to drop the lead byte and the
        // bad frame and still find the following frame in the same read.
        MessageSender.sendBytes(read, context);
        assertEquals(Integer.valueOf(11), panel.whats.poll());
        // Speed 50 comes from data[20] of the second build, not the 100 of the rejected one, which
        // shows that only the whole frame got through.
        assertEquals(50, ((DeviceEngineStatusBean) panel.shown.get(11)).getSpeedOne());
        assertNull(panel.whats.poll());
    }
}
