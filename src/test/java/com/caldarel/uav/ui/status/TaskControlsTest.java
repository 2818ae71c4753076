package com.caldarel.uav.ui.status;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.callback.DeviceCallbackI;
import com.caldarel.uav.developer.StatusDialogPresenter;
import com.caldarel.uav.ui.map.bean.BlueToothData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class TaskControlsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /** What the views' handlers are given: what, then arg1 or obj. */
    private final BlockingQueue<String> posted = new LinkedBlockingQueue<>();
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            posted.add(msg.what + " " + (msg.obj != null ? msg.obj : msg.arg1));
        }
    };

    @After
    public void stop() {
        BlueToothData.getInstance().setNewTreaty(true);
        ConnectionEventBus.getInstance().stop();
    }

    /** As SydTaskDialog.initView sets up its presenter. */
    private StatusDialogPresenter taskPanel() {
        StatusDialogPresenter presenter = new StatusDialogPresenter(activity, handler);
        presenter.attachView(new DeviceCallbackI() {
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
        taskPanel().reset();
        assertEquals("16 发送失败", posted.poll());
        assertEquals(null, posted.poll());
    }
}
