/*
 * Full-screen activity that shows FPV video from a USB video receiver and overlays telemetry read
 * from text messages. Raw frames arrive through onDataReceived and are handed to a VideoDecoder
 * that draws on the GL surface. Messages come in through onReceiveMessage: Bluetooth payload bytes
 * go to the BlueToothData singleton, while plain strings go to AuxiliaryController.showText
 * together with messageHandler, which updates the flow, speed, voltage and state labels. onCreate
 * must set the content view and call initViews before buildResolutionDialog and loadLineConfig,
 * because both depend on views and the context that initViews and onCreate set up; onDestroy
 * undoes the bus registrations made in onCreate.
 */
package com.caldarel.uav.ui.video.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import util.Logger;

import io.dronefleet.mavlink.MavlinkMessage;
import protocol.message.BluetoothPayload;

import com.galbedex.fpvlibrary.uartvideo.GLHttpVideoSurface;
import com.galbedex.fpvlibrary.uartvideo.VideoDecoder;
import com.galbedex.fpvlibrary.uartvideo.UsbVideoReceiver;
import com.caldarel.provider.javastruct.SydBluetoothMessageBean;
import com.caldarel.ui.click.DoubleClickListener;
import com.caldarel.uav.R;
import com.caldarel.uav.SydApplication;
import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.connection.ConnectionListener;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.connection.MessageListener;
import com.caldarel.uav.firmware.controller.AuxiliaryController;
import com.caldarel.uav.util.prefs.AppPreferences;
import com.caldarel.uav.ui.map.bean.BlueToothData;
import com.caldarel.uav.ui.map.bean.SydDeviceState;
import com.caldarel.uav.ui.video.view.VideoLineView;
import com.caldarel.uav.usb.UsbConnectionManager;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示FPV视频画面的活动
 *
 */
public class VideoActivity extends Activity implements View.OnClickListener, ConnectionListener, MessageListener, VideoDataListener {
    /**
     * Created in initViews after this activity is registered as the video listener, so it can
     * still be null when the first frame arrives.
     */
    private VideoDecoder videoDecoder;
    private GLHttpVideoSurface videoSurface;


    private String TAG = "VideoActivity";

    /**
     * Written only by messageHandler, one label per message kind.
     */
    private TextView speedText, flowText, voltageText, stateText;
    private Button changeButton,switchLedButton,resolutionButton,directionButton,editButton;

    private Context context;
    /**
     * Meaning is inverted from its name: true means the next edit click turns point editing on.
     * Click one shows the points and sets this false; click two hides them, saves the config and
     * sets it back to true.
     */
    private boolean editMode=true;
    /**
     * Built once in onCreate and only shown by the resolution button afterwards.
     */
    private AlertDialog resolutionDialog;



    /**
     * Shared receiver taken from the UsbConnectionManager singleton; the stream, direction, LED
     * and resolution buttons all act on it.
     */
    private UsbVideoReceiver videoController;
    private VideoLineView lineView;

    private UsbDevice usbDevice = null;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * label updates run on the UI thread. Every case expects msg.obj to be a String.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String showStr = "";
            switch (msg.what) {
                case 0://流量计
                    // The value is read as a float, divided by 1000 and multiplied by 60. For
                    // "1234" that gives 1.234 * 60 = 74.04, shown with at most two fraction
                    // digits.
                    float flow = Float.valueOf((String) msg.obj) / 1000 * 60;
                    NumberFormat numberFormat = NumberFormat.getNumberInstance();
                    numberFormat.setMaximumFractionDigits(2);
                    String flowStr = numberFormat.format(flow);

                    showStr = "流量: " + flowStr + "  L/min";
                    flowText.setText(showStr);
                    break;
                case 1:
                    // Tokens are split on single spaces; at least three are required, because
                    // index 1 and index 2 are read below.
                    String[] speedStrs =((String) msg.obj).split(" ");
                    if (speedStrs == null || speedStrs.length <= 0)
                        return;
                    // Only messages whose first token is 3 are speed readings; any other value is
                    // dropped without changing the label.
                    if (Integer.valueOf(speedStrs[0]) != 0x03)
                        return;
                    int speedSum = Math.abs(Integer.valueOf(speedStrs[1])) + Math.abs(Integer.valueOf(speedStrs[2]));
                    // speedSum / 60 is integer division, so the fraction is dropped before scaling.
                    // For "3 -100 80", speedSum is 180, 180 / 60 is 3, and 3 * 0.012566667 shows
                    // "0.04". A speedSum of 179 drops to 2.
                    double realSpd=(speedSum/60)*0.012566667;
                    NumberFormat speedFormat = NumberFormat.getNumberInstance();
                    speedFormat.setMaximumFractionDigits(2);
                    String speedStr = speedFormat.format(realSpd);
                    showStr = "转速: " + speedStr + "  M/S";
                    speedText.setText(showStr);
                    break;
                case 2:
                    // Integer math drops the remainder before the offset: "125" gives 125 / 10 + 4
                    // = 16, and "129" also gives 16.
                    int rawVoltage = Integer.valueOf((String) msg.obj);
                    int voltage = rawVoltage / 10 + 4;
                    showStr = "电压: " + voltage + "  V";
                    voltageText.setText(showStr);
                    break;
                case 3:
                    int state = Integer.valueOf((String) msg.obj);
                    String result = "";
                    // If the mapped state matches none of the cases below, result stays empty and
                    // the label shows only the prefix.
                    SydDeviceState deviceState = SydDeviceState.valueOf(state);
                    switch (deviceState) {
                        case NORMAL:
                            result = "正常";
                            break;
                        case HOT:
                            result = "过热";
                            break;
                        case SHORT:
                            result = "短路";
                            break;
                        case UNDERVOLTAGE:
                            result = "欠压";
                            break;
                        case OVERVOLTAGE:
                            result = "过压";
                            break;
                        case OTHER_ERROR:
                            result = "其他错误";
                            break;
                    }
                    showStr = "设备状态: " + result;
                    stateText.setText(showStr);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The index is the list position from the resolution dialog: 0 is 320x240, 1 is 640x480 at
     * 900k, and 2 is 1280x720 at 1500k, matching the title order 清晰, 高清, 超清. Any other index
     * leaves the size unchanged.
     */
    private void setResolution(int sizeIndex) {
        switch (sizeIndex) {
            case 2:
                videoController.setVideoSize(UsbVideoReceiver.VideoSize.Size_1280x720_1500k);
                break;
            case 1:
                videoController.setVideoSize(UsbVideoReceiver.VideoSize.Size_640x480_900k);
                break;
            case 0:
                videoController.setVideoSize(UsbVideoReceiver.VideoSize.Size_320x240);
                break;
        }
    }

    /**
     * True only for a non-null device whose vendor ID and product ID both match the two fixed
     * values.
     */
    private static boolean isTargetUsbDevice(UsbDevice device) {
        if (device == null) {
            return false;
        }
        return device.getVendorId() == 0x10c4 && device.getProductId() == 0xea60;
    }

    private void stopDecoding() {
        videoDecoder.stopDecoding();
    }

    /**
     * Applies the saved overlay configuration only when the stored "lineConfig" string is not
     * empty, so a first run keeps the view's own defaults.
     */
    private void loadLineConfig(){
        if(!TextUtils.isEmpty(AppPreferences.getString(SydApplication.getAppContext(), "lineConfig", ""))){
            lineView.setConfig(AppPreferences.getString(SydApplication.getAppContext(), "lineConfig", ""));
        }
    }

    /**
     * The key "size" in each row map is bound to the item's text view by the adapter, so the three
     * titles become the three rows.
     */
    private void buildResolutionDialog(){
        LinearLayout mContainerLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mContainerLayout.setLayoutParams(layoutParams);
        //listView   去掉边缘渐变
        ListView listView = new ListView(this);
        listView.setFadingEdgeLength(0);
        List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
        List<String> titles = new ArrayList<>();
        titles.add("清晰");
        titles.add("高清");
        titles.add("超清");
        for (int i = 0; i < titles.size(); i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("size", titles.get(i));
            maps.add(map);
        }
        SimpleAdapter adapter = new SimpleAdapter(context, maps, R.layout.view_item_video_setting,
                new String[]{"size"}, new int[]{R.id.tv_video_setting_name});
        listView.setAdapter(adapter);
        mContainerLayout.addView(listView);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("分辨率");
        builder.setView(mContainerLayout);
        //监听
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        //创建对象
        resolutionDialog = builder.create();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog field is read when an item is clicked; by then builder.create() has
                // already assigned it.
                resolutionDialog.cancel();
                setResolution(position);
            }
        });
    }

    /**
     * Requires setContentView to have run, because every field here comes from findViewById.
     */
    private void initViews(){
        speedText=findViewById(R.id.syd_video_tv_speed);
        flowText=findViewById(R.id.syd_video_tv_flow);
        voltageText=findViewById(R.id.syd_video_tv_voltage);
        stateText=findViewById(R.id.syd_video_tv_state);
        changeButton=findViewById(R.id.bt_video_change);
        switchLedButton=findViewById(R.id.bt_video_switchled);
        resolutionButton=findViewById(R.id.bt_video_resolution);
        directionButton=findViewById(R.id.bt_video_direction);
        editButton=findViewById(R.id.bt_video_edit);

        changeButton.setOnClickListener(this);
        switchLedButton.setOnClickListener(this);
        resolutionButton.setOnClickListener(this);
        directionButton.setOnClickListener(this);
        editButton.setOnClickListener(this);

        videoSurface=findViewById(R.id.gl_video);
        // The surface is initialised before the decoder is given it to render on.
        videoSurface.init();
        lineView=findViewById(R.id.syd_video_lineview);
        videoController=UsbConnectionManager.getInstance().getUartVideo();
        // Starts at the same 1280x720 size that dialog item 2 selects.
        videoController.setVideoSize(UsbVideoReceiver.VideoSize.Size_1280x720_1500k);
        // From here on, frames reach onDataReceived; the decoder created just below may not exist
        // yet for the earliest frames.
        UsbConnectionManager.getInstance().setVideoListener(this);

        videoDecoder = new VideoDecoder();
        videoDecoder.setSurface(videoSurface);

        refreshDevice();


        // A double tap on the video closes the activity.
        videoSurface.setOnTouchListener(new DoubleClickListener(new DoubleClickListener.DoubleClickCallback() {
            @Override
            public void onDoubleClick() {
                finish();
            }
        }));
    }

    /**
     * Public, and also called from onConnectionStatus when USB comes up. It re-reads the current
     * device and, only when one is present, reapplies the saved overlay configuration.
     */
    public void refreshDevice() {
        usbDevice= UsbConnectionManager.getInstance().getCurrentDevice();

        if (usbDevice != null){
            synchronized (this) {
                isTargetUsbDevice(usbDevice);
            }
            if(!TextUtils.isEmpty(AppPreferences.getString(SydApplication.getAppContext(), "lineConfig", ""))){
                lineView.setConfig(AppPreferences.getString(SydApplication.getAppContext(), "lineConfig", ""));
            }
        }
    }

    @Override
    public void onConnectionStatus(int channelType, boolean connectionStatus) {

        Logger.e(TAG, "onConnectionStatus() type:", channelType, ", connectionStatus:", connectionStatus);
        // Only channel type 0 (USB) is handled. Decoding stops unless the USB link is up.
        if(channelType==0){
            // Both the shared ConnectionState.usbConnected flag and this callback's own status
            // must be true; if either is false, decoding stops.
            if (ConnectionState.usbConnected&&connectionStatus) {
               refreshDevice();
                Logger.d(TAG, "mUsbConnect start connection");
            } else {
               stopDecoding();
                Logger.d(TAG, "mUsbConnect close connection");
            }
        }
    }



    /**
     * A MAVLink packet is handled only when its payload is a BluetoothPayload with non-empty data.
     * When the packet is null, messageStr is treated as a text reading for messageHandler.
     */
    @Override
    public void onReceiveMessage(String messageStr, MavlinkMessage bluetoothPacket, final SydBluetoothMessageBean messageData) {
        if(bluetoothPacket!=null){
            if(bluetoothPacket.getPayload() instanceof BluetoothPayload){
                Logger.d(TAG,bluetoothPacket.toString());
                byte[]btBytes= ((BluetoothPayload)bluetoothPacket.getPayload()).getData();
                if(btBytes != null&& btBytes.length>0)
                    BlueToothData.getInstance().getInputStreamBuffer(btBytes,context);
            }
        }else {
            AuxiliaryController.showText(messageStr, messageHandler);
        }
    }
    /**
     * Each frame is decoded whole, and its array length is used as the data size. Frames that
     * arrive before the decoder exists are dropped.
     */
    @Override
    public void onDataReceived(byte[] frameData) {
        if (videoDecoder != null) {
            videoDecoder.decodeH264(frameData, frameData.length);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_video_change:
               videoController.switchStream();
                break;
            case R.id.bt_video_direction:
                videoController.toggleVideo();
                break;
            case R.id.bt_video_edit:
                // The current editMode value is passed straight to the view, and the configuration
                // is saved only on the click that turns editing off.
                lineView.setShowPoint(editMode);
                if(!editMode){
                    lineView.saveConfig();
                }
                editMode=!editMode;
                break;
            case R.id.bt_video_resolution:
                resolutionDialog.show();
                break;
            case R.id.bt_video_switchled:
                videoController.toggleLed();
                break;


        }
    }

    /**
     * Forces a full-screen window the size of the default display before building the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before buildResolutionDialog and onReceiveMessage, both of which use it.
        context = this;
        setContentView(R.layout.activity_video);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        Display display=getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();   // deprecated
        int screenHeight = display.getHeight();  // deprecated
        params.width=screenWidth;
        params.height=screenHeight;
        getWindow().setAttributes(params);
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations, so the video
        // can cover the whole display.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        initViews();
        buildResolutionDialog();
        loadLineConfig();
        // Registers under the same two keys that onDestroy unregisters, so the bus releases this
        // activity when it closes.
        ConnectionEventBus.getInstance().registerMessageListener(3, this);
        ConnectionEventBus.getInstance().registerConnectionListener(1, this);
    }

    /**
     * Sends a broadcast with action "VIDEO_MESSAGE" and no extras, stops decoding, and removes
     * both bus listeners added in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Intent intent=new Intent();
        intent.setAction("VIDEO_MESSAGE");
        sendBroadcast(intent);
        stopDecoding();
        ConnectionEventBus.getInstance().unregisterMessageListener(3, this);
        ConnectionEventBus.getInstance().unregisterConnectionListener(1, this);
    }
}
