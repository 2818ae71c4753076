/*
 * Shows live H.264 video from a USB-attached camera on the map screen, along with telemetry text
 * and buttons that send camera commands. refreshDevice registers this view as the video listener
 * on UsbConnectionManager, and onDataReceived then hands each buffer to a VideoDecoder that draws
 * onto the GL surface. Telemetry arrives as Messages on MessageHandler, which the presenter
 * receives; each case formats its String payload and posts the text to the activity's UI thread. A
 * "VIDEO_MESSAGE" broadcast and handler code 1000 both re-run refreshDevice. initView must run
 * first, because it creates every helper object, and release undoes its receiver registration.
 */
package com.caldarel.uav.ui.map.ui.dialog;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AlertDialog;

import com.galbedex.fpvlibrary.uartvideo.GLHttpVideoSurface;
import com.galbedex.fpvlibrary.uartvideo.VideoDecoder;
import com.galbedex.fpvlibrary.uartvideo.UsbVideoReceiver;
import com.caldarel.uav.R;
import com.caldarel.uav.SydApplication;
import com.caldarel.uav.util.prefs.AppPreferences;
import com.caldarel.uav.callback.VideoDialogView;
import com.caldarel.uav.developer.VideoDialogPresenter;
import com.caldarel.uav.support.UnitFormatter;
import com.caldarel.uav.ui.map.bean.SydDeviceState;
import com.caldarel.uav.ui.map.ui.SydMapActivity;
import com.caldarel.uav.ui.video.ui.VideoActivity;
import com.caldarel.uav.ui.video.ui.VideoDataListener;
import com.caldarel.uav.ui.video.view.VideoLineView;
import com.caldarel.uav.usb.UsbConnectionManager;
import com.caldarel.ui.MvpLinearLayout;
import com.caldarel.ui.SydButton;
import com.caldarel.ui.SydTextView;
import com.caldarel.ui.click.DoubleClickListener;

import util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The context passed in is cast to SydMapActivity in several places, so this view only works when
 * hosted by that activity.
 */
public class VideoDialog extends MvpLinearLayout<VideoDialogPresenter>
        implements View.OnClickListener, VideoDialogView, VideoDataListener {

    private String tag = "SydVideoDialog";

    private SydTextView speedText, flowText, voltageText, stateText;
    private SydButton changeButton, switchLedButton, resolutionButton, directionButton, editButton;

    private GLHttpVideoSurface videoSurface;
    private VideoDecoder decoder;

    private MessageHandler handler;
    private VideoMessageReceiver messageReceiver;
    private Context activityContext;
    private AlertDialog resolutionDialog;

    private VideoLineView lineView;
    /**
     * Holds the state the next edit-button click switches to. It starts true, so the first click
     * shows the line's edit points.
     */
    private boolean showPoint = true;
    private DoubleClickListener lineTouchListener;
    private RelativeLayout dialogLayout;

    /**
     * Holds the device last read from UsbConnectionManager by refreshDevice, or null when none is
     * connected.
     */
    private UsbDevice usbDevice = null;

    public VideoDialog(Context context) {
        super(context);
    }

    /**
     * Matches by exact vendor and product id. Only a matching device makes refreshDevice show the
     * line overlay, and a null device returns false.
     */
    private static boolean isSupportedDevice(UsbDevice device) {
        return device != null && device.getVendorId() == 4292 && device.getProductId() == 60000;
    }


    /**
     * Builds the picker once and keeps it in resolutionDialog for onClick to show. List positions
     * 0 to 2 hold the clear, high-clear and super-clear labels, and they map straight to
     * setResolution's indices. It reads resources through activityContext, so it must run after
     * initView has set that field.
     */
    private void buildResolutionDialog() {
        LinearLayout linearLayout = new LinearLayout(activityContext);
        LinearLayout.LayoutParams lPara = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(lPara);
        ListView listView = new ListView(activityContext);
        // 去掉列表边缘的渐隐效果
        listView.setFadingEdgeLength(0);
        //生成动态数组，添加数据
        List<Map<String, String>> list = new ArrayList<>();
        List<String> resolutionList = new ArrayList<>();
        resolutionList.add(activityContext.getResources().getString(R.string.syd_video_clear));
        resolutionList.add(activityContext.getResources().getString(R.string.syd_video_high_clear));
        resolutionList.add(activityContext.getResources().getString(R.string.syd_video_super_clear));
        for (int i = 0; i < resolutionList.size(); i++) {
            Map<String, String> map = new HashMap<>();
            map.put("size", resolutionList.get(i));
            list.add(map);
        }
        SimpleAdapter adapter = new SimpleAdapter(activityContext, list, R.layout.view_item_video_setting, new String[]{"size"},
                new int[]{R.id.tv_video_setting_name});
        listView.setAdapter(adapter);
        linearLayout.addView(listView);
        //创建对话框显示列表
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setTitle(activityContext.getResources().getString(R.string.syd_video_resolution));
        builder.setView(linearLayout);
        builder.setNegativeButton(activityContext.getResources().getString(R.string.permission_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        resolutionDialog = builder.create();

        // The item listener reads resolutionDialog when it is clicked, and that field is already
        // assigned by then. Cancelling before applying the size closes the picker even if the USB
        // call fails.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                resolutionDialog.cancel();
                setResolution(position);
            }
        });
    }

    /**
     * Indices follow the order of the resolution list in buildResolutionDialog; any other index is
     * ignored.
     */
    private void setResolution(int index) {
        // For example, tapping the second item (position 1) selects Size_640x480_900k.
        switch (index) {
            case 0:
                UsbConnectionManager.getInstance().getUartVideo().setVideoSize(UsbVideoReceiver.VideoSize.Size_320x240);
                break;
            case 1:
                UsbConnectionManager.getInstance().getUartVideo().setVideoSize(UsbVideoReceiver.VideoSize.Size_640x480_900k);
                break;
            case 2:
                UsbConnectionManager.getInstance().getUartVideo().setVideoSize(UsbVideoReceiver.VideoSize.Size_1280x720_1500k);
                break;
            default:
                break;
        }
    }

    /**
     * Locks the same monitor as the overlay block in refreshDevice, so a stop and a show cannot
     * interleave. The decoder field is kept, and refreshDevice replaces it with a new instance
     * when a device is present.
     */
    public synchronized void stopVideo() {
        if (decoder != null) {
            decoder.stopDecoding();
        }
        lineView.setVisibility(View.GONE);
    }

    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Code 0 carries a flow value, which is displayed as the label, the formatted
                    // number and "  L/min".
                    String flow = UnitFormatter.formatPerMinute(Float.valueOf((String) msg.obj));
                    ((SydMapActivity) activityContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            flowText.setText(activityContext.getResources().getString(R.string.syd_video_flow) + flow + "  L/min");

                        }
                    });
                    break;
                case 1:
                    // Code 1 carries space-separated integers, and only a record whose first token
                    // is 3 updates the speed. For example, "3 12 5" shows formatSpan(12, 5) while
                    // "2 12 5" is ignored. A leading 3 must be followed by at least two integer
                    // tokens.
                    String[] args = ((String) msg.obj).split(" ");
                    if (args == null || args.length <= 0 || Integer.valueOf(args[0]) != 3) {
                        return;
                    }
                    String speed = UnitFormatter.formatSpan(Integer.valueOf(args[1]), Integer.valueOf(args[2]));
                    ((SydMapActivity) activityContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            speedText.setText(activityContext.getResources().getString(R.string.syd_video_speed) + speed + "  M/S");
                        }
                    });
                    break;
                case 2:
                    // Code 2 passes the raw integer through convertLevel before it is shown with a
                    // "  V" suffix.
                    int voltage = UnitFormatter.convertLevel(Integer.valueOf((String) msg.obj));
                    ((SydMapActivity) activityContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            voltageText.setText(activityContext.getResources().getString(R.string.syd_video_voltage) + String.valueOf(voltage) + "  V");
                        }
                    });
                    break;
                case 3:
                    // Code 3 maps an integer state code through SydDeviceState.valueOf to a
                    // localized text. Any state outside the listed cases leaves errorInfo empty,
                    // so only the label is shown.
                    String errorInfo = "";
                    int error = Integer.valueOf((String) msg.obj);
                    switch (SydDeviceState.valueOf(error)) {
                        case NORMAL:
                            errorInfo = activityContext.getResources().getString(R.string.syd_video_error_normal);
                            break;
                        case HOT:
                            errorInfo = activityContext.getResources().getString(R.string.syd_video_error_hot);
                            break;
                        case OVERVOLTAGE:
                            errorInfo = activityContext.getResources().getString(R.string.syd_video_error_overvoltage);
                            break;
                        case UNDERVOLTAGE:
                            errorInfo = activityContext.getResources().getString(R.string.syd_video_error_undervoltage);
                            break;
                        case SHORT:
                            errorInfo = activityContext.getResources().getString(R.string.syd_video_error_short);
                            break;
                        case OTHER_ERROR:
                            errorInfo = activityContext.getResources().getString(R.string.syd_video_error_other);
                            break;
                        default:
                            break;
                    }
                    // The Runnable can only capture an effectively final variable, and errorInfo
                    // is reassigned, so it is copied here first.
                    String finalErrorInfo = errorInfo;
                    ((SydMapActivity) activityContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stateText.setText(activityContext.getResources().getString(R.string.syd_video_device_state) + finalErrorInfo);
                        }
                    });
                    break;
                // Code -1 stops decoding, code 1000 re-reads the USB device, and any other code is
                // only logged.
                case -1:
                    stopVideo();
                    break;
                case 1000:
                    refreshDevice();
                    break;
                default:
                    Logger.e(tag, "default");
                    break;
            }
        }
    }

    @Override
    protected void initView(Context context) {
        activityContext = context;
        handler = new MessageHandler();
        speedText = rootView.findViewById(R.id.syd_video_tv_speed);
        flowText = rootView.findViewById(R.id.syd_video_tv_flow);
        voltageText = rootView.findViewById(R.id.syd_video_tv_voltage);
        stateText = rootView.findViewById(R.id.syd_video_tv_state);
        changeButton = rootView.findViewById(R.id.bt_video_change);
        switchLedButton = rootView.findViewById(R.id.bt_video_switchled);
        resolutionButton = rootView.findViewById(R.id.bt_video_resolution);
        directionButton = rootView.findViewById(R.id.bt_video_direction);
        editButton = rootView.findViewById(R.id.bt_video_edit);
        changeButton.setOnClickListener(this);
        switchLedButton.setOnClickListener(this);
        resolutionButton.setOnClickListener(this);
        directionButton.setOnClickListener(this);
        editButton.setOnClickListener(this);

        videoSurface = rootView.findViewById(R.id.gl_video);
        videoSurface.init();
        dialogLayout = rootView.findViewById(R.id.syd_video_dialog_rl);
        lineView = rootView.findViewById(R.id.syd_video_lineview);
        // The edit button toggles this listener off while the edit points are shown, so a
        // double-tap only leaves for the full-screen VideoActivity when no edit is in progress.
        // Decoding is stopped first so this view stops drawing.
        lineTouchListener = new DoubleClickListener(new DoubleClickListener.DoubleClickCallback() {
            @Override
            public void onDoubleClick() {
                stopVideo();
                Intent intent = new Intent(activityContext, VideoActivity.class);
                activityContext.startActivity(intent);
            }
        });
        lineView.setOnTouchListener(lineTouchListener);

        presenter = new VideoDialogPresenter((SydMapActivity) activityContext, handler);
        presenter.attachView(this);
        // The dialog is created only if attachView actually attached this view.
        if (presenter.isViewAttached()) {
            presenter.createVideoDialog();
        }
        // A decoder is created even when no device is present, so onDataReceived always has a
        // target. refreshDevice replaces it whenever a device is found.
        decoder = new VideoDecoder();
        decoder.setSurface(videoSurface);
        messageReceiver = new VideoMessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("VIDEO_MESSAGE");
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action, so only broadcasts
        // sent inside this app trigger refreshDevice.
        activityContext.registerReceiver(messageReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        refreshDevice();
        buildResolutionDialog();
    }

    @Override
    protected int getViewLayoutId() {
        return R.layout.view_video_dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_video_change:
                // The change, LED and direction buttons each send one command through the UART
                // video object held by UsbConnectionManager.
                UsbConnectionManager.getInstance().getUartVideo().switchStream();
                break;
            case R.id.bt_video_switchled:
                UsbConnectionManager.getInstance().getUartVideo().toggleLed();
                break;
            case R.id.bt_video_resolution:
                resolutionDialog.show();
                break;
            case R.id.bt_video_direction:
                UsbConnectionManager.getInstance().getUartVideo().toggleVideo();
                break;
            case R.id.bt_video_edit:
                // The edit button toggles between two states. With showPoint true, the points are
                // shown, the double-tap is disabled and the flag flips to false. The next click
                // hides the points, saves the line via saveConfig, re-enables the double-tap and
                // flips the flag back to true.
                if (lineView.getVisibility() != View.VISIBLE) {
                    lineView.setVisibility(View.VISIBLE);
                }
                lineView.setShowPoint(showPoint);
                if (!showPoint) {
                    lineView.saveConfig();
                }
                lineTouchListener.setEnabled(!showPoint);
                showPoint = !showPoint;
                break;
            default:
                break;
        }
    }

    @Override
    public void onDataReceived(byte[] data) {
        if (decoder == null) {
            return;
        }
        decoder.decodeH264(data, data.length);
    }

    /**
     * Each release must follow one initView. A second call makes unregisterReceiver throw
     * IllegalArgumentException, because the receiver is no longer registered.
     */
    public void release() {
        stopVideo();
        activityContext.unregisterReceiver(messageReceiver);
    }

    /**
     * This runs from initView, from handler code 1000 and from the broadcast receiver. The video
     * listener is re-registered even when no device is connected, while the rest is skipped in
     * that case.
     */
    public void refreshDevice() {
        usbDevice = UsbConnectionManager.getInstance().getCurrentDevice();
        UsbConnectionManager.getInstance().setVideoListener(this);
        if (usbDevice == null) {
            return;
        }

        decoder = new VideoDecoder();
        decoder.setSurface(videoSurface);

        synchronized (this) {
            if (isSupportedDevice(usbDevice)) {
                // refreshDevice may run on a thread other than the UI thread, so the overlay is
                // shown through runOnUiThread.
                if (lineView.getVisibility() != View.VISIBLE) {
                    ((SydMapActivity) activityContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lineView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }

        lineView.setAnchorView(dialogLayout);

        // An empty or absent "lineConfig" leaves the line layout from setAnchorView in place; only a
        // non-empty saved string is applied.
        if(!TextUtils.isEmpty(AppPreferences.getString(SydApplication.getAppContext(), "lineConfig", ""))){
            lineView.setConfig(AppPreferences.getString(SydApplication.getAppContext(), "lineConfig", ""));
        }
    }

    /**
     * The platform runs onReceive on the main thread by default. Only the "VIDEO_MESSAGE" action
     * re-reads the device.
     */
    class VideoMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (intent.getAction().equals("VIDEO_MESSAGE")) {
                refreshDevice();
            }
        }
    }


}
