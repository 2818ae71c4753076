/*
 * Lists MAVLink parameters and fetches them again on demand. A click on the flash button clears
 * the shared list, shows the progress bar and sends a ParamRequestList from a background task.
 * Each ParamValue packet that then reaches onReceiveMessage is appended on the UI thread. Its
 * index-to-count ratio goes through progressHandler, which redraws the list at most once every
 * UPDATE_STEP ms and hides the bar near completion. paramItems is static, so every instance and
 * its adapter share one list that outlives the view.
 */
package com.caldarel.uav.ui.map.ui.about;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import io.dronefleet.mavlink.MavlinkMessage;
import io.dronefleet.mavlink.common.ParamRequestList;
import io.dronefleet.mavlink.common.ParamValue;

import com.caldarel.provider.javastruct.SydBluetoothMessageBean;
import com.caldarel.uav.R;
import com.caldarel.uav.concurrent.TaskExecutor;
import com.caldarel.uav.bus.MessageSender;
import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.connection.MessageListener;
import com.caldarel.uav.ui.map.ui.SydMapActivity;
import com.caldarel.uav.ui.map.ui.adapter.ParamAdapter;
import com.caldarel.ui.SydImageView;
import com.caldarel.ui.SydRecyclerView;
import com.caldarel.ui.MvpLinearLayout;
import com.caldarel.ui.widget.SydNumberProgressBar;

import util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the parameter list. Each incoming ParamValue packet is appended to paramItems and drives the
 * progress bar.
 */
public class ParamSettingView extends MvpLinearLayout implements MessageListener {
    private SydRecyclerView paramList;
    private SydImageView flashButton;
    private SydNumberProgressBar progressBar;
    private boolean downloading;
    /**
     * Starts at 0 so the first progress update always passes the throttle check.
     */
    private long lastUpdateTime = 0;

    public ParamSettingView(Context context) {
        super(context);
    }

    private ParamAdapter paramAdapter;
    /**
     * The adapter is built over this same list instance, so clear and add change its data
     * directly, and notifyDataSetChanged is enough to show the change.
     */
    private static List<ParamValue> paramItems = new ArrayList<>();

    @Override
    protected void initView(Context context) {
        // The field is private and nothing here resets it, so every ParamValue packet received after
        // initView is appended.
        downloading = true;
        flashButton = rootView.findViewById(R.id.syd_fragment_param_flash);
        // A click while ConnectionState reports 3 or 4 does nothing; any other state starts a
        // fresh download.
        flashButton.setOnClickListener(view -> {
            if (ConnectionState.getState()
                    == 4) {
                return;
            }
            if (ConnectionState.getState()
                    == 3) {
                return;
            }
            Logger.i("SydSettingParams","download param");
            progressBar.setVisibility(View.VISIBLE);
            // Clearing first keeps a repeated download from listing each parameter twice.
            paramItems.clear();
            requestParams();
        });
        paramList = rootView.findViewById(R.id.syd_fragment_param_list);
        ConnectionEventBus.getInstance().registerMessageListener(6,
                this);
        Logger.i("SydSettingParams", "张三");
        paramAdapter = new ParamAdapter(this.context, R.layout.item_param_dialog,
                paramItems);
        LinearLayoutManager layout = new LinearLayoutManager(this.context);
        paramList.setLayoutManager(layout);
        paramList.setAdapter(paramAdapter);
        progressBar = rootView.findViewById(R.id.npb_progress_down_load_params);
    }

    @Override
    protected int getViewLayoutId() {
        return R.layout.view_setting_params;
    }

    @Override
    public void onReceiveMessage(String mqttMessage, MavlinkMessage packet,
                                  SydBluetoothMessageBean bean) {
        if (!downloading) {
            Logger.i("SydSettingParams", "onReceiverMessage, is not param value download");
            return;
        }

        if (packet != null) {
            if (packet.getPayload() instanceof ParamValue) {
                ParamValue paramValue
                        = (ParamValue) packet.getPayload();
                // an index of 65535 is treated as an error
                if (paramValue.paramIndex() == 65535) {
                    Logger.w("SydSettingParams", "progress exception");
                    return;
                }
                // Added on the UI thread, where the adapter reads the list and a refresh clears it.
                ((SydMapActivity) context).runOnUiThread(() -> paramItems.add(paramValue));
                // The float cast keeps the division from truncating: index 49 of count 100 gives
                // 49.0, stored as 49. A count of 0 gives infinity, which the int cast turns into
                // Integer.MAX_VALUE; with index 0 as well it gives NaN, which the cast turns into
                // 0.
                float percentage = (float) paramValue.paramIndex()/ paramValue.paramCount() * 100;
                Message message = Message.obtain();
                message.what = 1;
                message.arg1 = (int)percentage;
                // handleMessage is called directly instead of being sent, so it runs at once on
                // the thread that received the packet; that is why the handler posts its own view
                // changes to the UI thread.
                progressHandler.handleMessage(message);
            }
        } else {
            if (!TextUtils.isEmpty(mqttMessage)) {
                Logger.i("SydSettingParams",
                        "onReceiverMessage() mqttMessage:", mqttMessage);
            }
        }
    }

    /**
     * The send runs on TaskExecutor so the click handler does not wait for it; target system 1 and
     * component 0 are fixed.
     */
    private void requestParams() {
        TaskExecutor.getInstance()
                .execute(() -> {
                    ParamRequestList.Builder builder
                            = ParamRequestList.builder();
                    builder.targetSystem(1);
                    builder.targetComponent(0);
                    MessageSender.send(builder.build());
        });
    }

    Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                int progress = msg.arg1;
                // refresh the list and progress at most once per UPDATE_STEP ms
                if ((System.currentTimeMillis() - lastUpdateTime) > UPDATE_STEP) {
                    ((SydMapActivity) context).runOnUiThread(() -> {
                        progressBar.setProgress(progress);
                        paramAdapter.notifyDataSetChanged();
                    });
                    // The timestamp is set after posting, so updates in the next UPDATE_STEP ms
                    // are skipped; their items are already in the list and show on the next
                    // refresh.
                    lastUpdateTime = System.currentTimeMillis();
                }

                // Checked outside the throttle so the bar still closes when the last packets land
                // inside the throttle window; with 100 parameters, index 99 gives 99, which sets
                // the bar to 100 and then hides it.
                if (progress >= 99) {
                    ((SydMapActivity) context).runOnUiThread(() -> {
                        progressBar.setProgress(100);
                        progressBar.setVisibility(View.GONE);
                    });
                }
            }
        }
    };

    /**
     * Milliseconds, compared against differences of System.currentTimeMillis.
     */
    private  static final int UPDATE_STEP = 100;
}
