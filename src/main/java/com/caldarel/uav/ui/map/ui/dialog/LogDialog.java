/*
 * Shows the text of STATUSTEXT payloads from incoming MAVLink packets as a scrolling list. On init
 * it registers with ConnectionEventBus under key 2 and builds a RecyclerView. The adapter shares
 * the logMessages list, so appending to that list and notifying the adapter makes new lines
 * appear. MQTT text is only written to the log.
 */
package com.caldarel.uav.ui.map.ui.dialog;

import android.content.Context;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;

import util.Logger;

import io.dronefleet.mavlink.MavlinkMessage;
import io.dronefleet.mavlink.common.Statustext;

import com.caldarel.provider.javastruct.SydBluetoothMessageBean;
import com.caldarel.uav.R;
import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.connection.MessageListener;
import com.caldarel.uav.ui.map.ui.SydMapActivity;
import com.caldarel.uav.ui.map.ui.adapter.LogAdapter;
import com.caldarel.ui.MvpLinearLayout;
import com.caldarel.ui.SydRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class LogDialog extends MvpLinearLayout implements MessageListener {

    private LogAdapter logAdapter;
    /**
     * Backing list shared with logAdapter. It is appended to only on the UI thread, in arrival
     * order, and nothing here removes entries.
     */
    private List<String> logMessages;

    public LogDialog(Context context) {
        super(context);
    }

    @Override
    protected int getViewLayoutId() {
        return R.layout.view_log_dialog;
    }

    @Override
    protected void initView(Context context) {
        ConnectionEventBus.getInstance().registerMessageListener(2, this);

        initRecyclerView();
    }

    /**
     * The append and adapter notification are posted to the UI thread because RecyclerView
     * adapters must be changed there.
     */
    @Override
    public void onReceiveMessage(String mqttMessage, MavlinkMessage packet, SydBluetoothMessageBean javaStructMessageBean) {
        if (packet != null) {
            // Only Statustext payloads are listed; other packet types are dropped.
            if (packet.getPayload() instanceof Statustext) {
                Statustext readMessage = (Statustext) packet.getPayload();
                ((SydMapActivity) context).runOnUiThread(() -> {
                    logMessages.add(readMessage.text());
                    logAdapter.notifyDataSetChanged();
                });
            }
        }
        else if (!TextUtils.isEmpty(mqttMessage)) {
            Logger.d("SydLogDialog:", "onReceiverMessage mqttMessage:", mqttMessage);
        }
    }

    public void onHide() {
    }

    /**
     * Only delegates to onHide, which has an empty body.
     */
    public void clear() {
        onHide();
    }

    /**
     * Returns early without a context, leaving the adapter unset. An existing list is kept on
     * repeat calls, so earlier lines survive a rebuilt adapter.
     */
    public void initRecyclerView() {
        if (context == null) {
            Logger.e("SydLogDialog:", "mContext is null");
            return;
        }
        if (logMessages == null) {
            // An initial capacity of 16 is only a starting size; the list grows as lines arrive.
            logMessages = new ArrayList<>(16);
        }

        SydRecyclerView recyclerView = rootView.findViewById(R.id.syd_rlv_log);
        logAdapter = new LogAdapter(context, R.layout.item_log_dialog, logMessages);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(logAdapter);
    }

}
