/*
 * Shows link statistics for the current connection: the channel in use, sent and accepted packet
 * counts, a packet rate and a signal figure. initView binds the text views and then registers this
 * view for messages, connection changes and counters with ConnectionEventBus, and for send counts
 * with MessageSender. From then on, callbacks may arrive on any thread, and each one posts its
 * text change to the UI thread by casting the context to SydMapActivity, so the view must be
 * hosted in that activity. The rate uses static time fields in CruiseConfig, which any other code
 * touching them also changes.
 */
package com.caldarel.uav.ui.map.ui.about;

import android.content.Context;
import android.os.SystemClock;

import com.caldarel.provider.javastruct.SydBluetoothMessageBean;
import com.caldarel.uav.R;
import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.bus.MessageSender;
import com.caldarel.uav.connection.ConnectionListener;
import com.caldarel.uav.connection.MessageListener;
import com.caldarel.uav.config.CruiseConfig;
import com.caldarel.uav.ui.map.ui.SydMapActivity;
import com.caldarel.ui.SydTextView;
import com.caldarel.ui.MvpLinearLayout;

import util.Logger;
import io.dronefleet.mavlink.MavlinkMessage;

public class LinkStatusView extends MvpLinearLayout implements MessageListener,
        ConnectionEventBus.ConnectionCounterListener, ConnectionListener, MessageSender.SendCounterListener {
    private SydTextView channelText;
    private SydTextView acceptCountText;
    private SydTextView signalText;
    private SydTextView speedText;
    private SydTextView packageCountText;

    public LinkStatusView(Context context) {
        super(context);
    }
    @Override
    public void onReceiveMessage(String mqttMessage, MavlinkMessage packet,
                                  SydBluetoothMessageBean bean) {
        if (packet != null) {
            // Only logs; received messages do not change any displayed value.
            Logger.d("SydSettingLink","onReceiverMessage message:",packet.toString());
        }
    }

    @Override
    public void onSequence(final long sequence) {
        ((SydMapActivity) context).runOnUiThread(() -> packageCountText.setText(String.valueOf(sequence)));
    }

    @Override
    public void onAcceptSequence(final long sequence) {
        ((SydMapActivity) context).runOnUiThread(() -> {
            acceptCountText.setText(String.valueOf(sequence));

            // every 30 packets, derive the rate from the time elapsed since the previous 30
            if (sequence % 30 == 0) {
                CruiseConfig.previousTime = CruiseConfig.currentTime;
                CruiseConfig.currentTime = SystemClock.elapsedRealtime();
                if ((CruiseConfig.currentTime - CruiseConfig.previousTime) != 0) {
                    // Thirty packets times 1000 ms, divided by the elapsed ms, gives packets per
                    // second; if 30 packets took 1500 ms, 30000 / 1500 = 20. Integer division
                    // truncates the result. The zero check above avoids dividing by zero when two
                    // batches fall in the same millisecond.
                    long realTimeCount = 30000L / (CruiseConfig.currentTime - CruiseConfig.previousTime);
                    speedText.setText(String.valueOf(realTimeCount));
                }
            }
        });
    }


    @Override
    public void onConnectionStatus(int channelStatus, boolean connect) {
        ((SydMapActivity) context).runOnUiThread(() -> {
            // Codes 0 to 3 map to the four channel names; any other value, such as -1, shows the
            // fallback text.
            switch (channelStatus) {
                case 0:
                    channelText.setText("USB");
                    break;
                case 1:
                    channelText.setText("Bluetooth");
                    break;
                case 2:
                    channelText.setText("WIFI");
                    break;
                case 3:
                    channelText.setText("MQTT");
                    break;
                default:
                    channelText.setText("当前无连接");
                    break;
            }
        });
    }

    @Override
    protected void initView(Context context) {
        channelText = rootView.findViewById(R.id.syd_fragment_link_channel);
        acceptCountText = rootView.findViewById(R.id.syd_fragment_link_accept_count);
        speedText = rootView.findViewById(R.id.syd_fragment_link_speed);
        signalText = rootView.findViewById(R.id.syd_fragment_link_signal);
        packageCountText = rootView.findViewById(R.id.syd_fragment_package_count);
        // The signal text is set once to 100, and nothing in this view changes it later.
        signalText.setText(String.valueOf(100));
        // Registration comes after the views are bound because every callback writes to these
        // fields.
        ConnectionEventBus.getInstance().registerMessageListener(5,
                this);
        ConnectionEventBus.getInstance().registerConnectionListener(1,
                this);
        ConnectionEventBus.getInstance().setCounterListener(this);
        MessageSender.setListener(this);
    }

    @Override
    protected int getViewLayoutId() {
        return R.layout.view_setting_device;
    }
}
