/*
 * Drives a remote camera car: it logs in through RequestManager, plays live video into a
 * SurfaceView, and posts direction commands as JSON to the device's ip:port on a background
 * executor. The playback, talk, audio, capture and logout buttons pass an integer tag to
 * VideoHelper.playStream, and the same tag picks the work in run and the result handling in
 * finish. videoUser and the player and parameter fields are shared state: the stop commands reuse
 * the ids and sessions left by login and start. Pausing, or losing the channel-2 connection, stops
 * live video, and the logout result ends the process.
 */
package com.caldarel.uav.ui.video.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.media.player.AudioPlayer;
import app.media.player.TalkController;
import app.media.player.VideoPlayer;
import app.message.ParamBinder;
import app.message.StreamInfo;
import app.net.command.ResponseListener;
import app.net.bean.ConnectParams;
import app.net.bean.VideoBean;
import app.request.RequestManager;

import com.caldarel.uav.R;
import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.concurrent.TaskExecutor;
import com.caldarel.uav.connection.ConnectionListener;
import com.caldarel.uav.connection.ConnectionState;
import com.caldarel.uav.rtk.VideoHelper;
import com.caldarel.uav.wifi.WifiConnection;
import com.caldarel.uav.ui.map.bean.SydVideoUserBean;
import com.caldarel.uav.ui.video.view.TaskRunner;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.BodyRequest;

import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class VideoCarActivity extends Activity  implements View.OnClickListener, TaskRunner.Callback, ResponseListener, ConnectionListener{

    private String logTag = VideoCarActivity.class.getSimpleName();

    private Context context;
    private SurfaceView surfaceView;
    private Button syd_video_car_upButton;
    private Button syd_video_car_leftUpButton;
    private Button syd_video_car_rightUpButton;
    private Button syd_video_car_leftCenterButton;
    private Button syd_video_car_rightCenterButton;
    private Button syd_video_car_leftBottomButton;
    private Button syd_video_car_rightBottomButton;
    private Button syd_video_car_bottomButton;
    private Button syd_video_car_stopButton;
    /**
     * Static, so ids keep counting across every instance of this activity within the process; it
     * is read only through nextDeviceId.
     */
    private static int deviceIdSeed;
    /**
     * One dialog built in initViews and reused by showMessage, so a newer message replaces the
     * text of one already on screen.
     */
    private AlertDialog messageDialog;

    private LinkedList<SydVideoUserBean> customerList = new LinkedList<SydVideoUserBean>();

    private SydVideoUserBean videoUser;

    /**
     * Serialized to JSON and sent with each live-video request.
     */
    private StreamInfo streamInfo;

    /**
     * Its URL is what startRealplayCommand plays after a successful request, and its session is
     * what stopRealplayCommand passes to stopVideo.
     */
    private VideoBean realplayParams;
    /**
     * Talk counterpart: its URL and audio settings start the TalkController, and its session is
     * passed when talk stops.
     */
    private ConnectParams talkParams;

    /**
     * Non-null only between a successful live-video start and the next stop; the audio commands
     * return -1 while it is null.
     */
    private VideoPlayer realplayPlayer;
    private TalkController talkPlayer;


    /**
     * Needs initViews to have built messageDialog first, otherwise this call has no dialog to use.
     */
    private void showMessage(String message) {
        messageDialog.setMessage(message);
        messageDialog.show();
    }

    //小车方向控制
    private void sendDirectionCommand(final int command) {
        // The address comes from videoUser at the moment of the click, so commands go to whichever
        // device videoUser holds then.
        final String url = "http://" + videoUser.getIp() + ":" + videoUser.getPort();
        final Map<String, Object> paramsMap = new HashMap<>();
        // For the up button the body holds operation 2, speed 2, channelno 0 and value 0; only
        // operation differs between buttons.
        paramsMap.put("operation", command);
        paramsMap.put("speed", 2);
        paramsMap.put("channelno", 0);
        paramsMap.put("value", 0);

        final String json = JSON.toJSONString(paramsMap);
        // OkGo's execute() blocks until the response arrives, so the request runs on the executor
        // rather than the UI thread.
        TaskExecutor.getInstance().execute(() -> {
            try {
                BodyRequest request = OkGo.post(url);
                request.upJson(json);
                request.tag("videoCarDirection");
                request.headers("Content-Type", "application/json; charset=utf-8");
                request.params("timestamp", System.currentTimeMillis());
                final Response response = request.execute();
                // Failures are only logged: the user gets no feedback and the command is not
                // retried.
                if (response.body() == null) {
                    util.Logger.e(logTag, "response is null");
                }
                if (response.code() != 200) {
                    util.Logger.i(logTag, "response :", response.message());
                }

            } catch (IOException e) {
                // Network errors are also only logged.
                util.Logger.e(logTag, e.getMessage());
            }
        });

    }

    /**
     * Pre-increment makes the first id 1, the next 2, and so on; the string round trip gives the
     * same value as boxing the int.
     */
    private Long nextDeviceId() {
        return Long.valueOf(++deviceIdSeed + "");
    }

    /**
     * Must run before onResume, since connectIfReady reads videoUser; players start as null so the
     * audio and stop commands see nothing playing.
     */
    private void initServices() {
        streamInfo = new StreamInfo();
        realplayParams = new VideoBean();
        talkParams = new ConnectParams();
        realplayPlayer = null;
        talkPlayer = null;
        videoUser = new SydVideoUserBean();
        ConnectionEventBus.getInstance().registerConnectionListener(1, this);
    }

    /**
     * Wires every button to this activity's onClick and builds the shared message dialog; it also
     * makes this activity RequestManager's callback, whose onResponse only prints the text.
     */
    private void initViews() {
        surfaceView = this.findViewById(R.id.surfaceView);
        syd_video_car_rightUpButton = this.findViewById(R.id.syd_videocar_right_up);
        syd_video_car_leftUpButton = this.findViewById(R.id.syd_videocar_left_up);
        syd_video_car_upButton = this.findViewById(R.id.syd_videocar_up);
        syd_video_car_leftCenterButton = this.findViewById(R.id.syd_videocar_left_center);
        syd_video_car_rightCenterButton = this.findViewById(R.id.syd_videocar_right_center);
        syd_video_car_stopButton = this.findViewById(R.id.syd_videocar_stop);
        syd_video_car_leftBottomButton = this.findViewById(R.id.syd_videocar_left_bottom);
        syd_video_car_rightBottomButton = this.findViewById(R.id.syd_videocar_right_bottom);
        syd_video_car_bottomButton = this.findViewById(R.id.syd_videocar_bottom);

        syd_video_car_rightUpButton.setOnClickListener(this);
        syd_video_car_leftUpButton.setOnClickListener(this);
        syd_video_car_upButton.setOnClickListener(this);
        syd_video_car_leftCenterButton.setOnClickListener(this);
        syd_video_car_rightCenterButton.setOnClickListener(this);
        syd_video_car_stopButton.setOnClickListener(this);
        syd_video_car_leftBottomButton.setOnClickListener(this);
        syd_video_car_rightBottomButton.setOnClickListener(this);
        syd_video_car_bottomButton.setOnClickListener(this);

        findViewById(R.id.buttonLogout).setOnClickListener(this);
        findViewById(R.id.buttonStartRealplay).setOnClickListener(this);
        findViewById(R.id.buttonStopRealplay).setOnClickListener(this);
        findViewById(R.id.buttonStartTalk).setOnClickListener(this);
        findViewById(R.id.buttonStopTalk).setOnClickListener(this);
        findViewById(R.id.buttonStartAudio).setOnClickListener(this);
        findViewById(R.id.buttonStopAudio).setOnClickListener(this);
        findViewById(R.id.buttonCapture).setOnClickListener(this);
        findViewById(R.id.buttonLoginServer).setOnClickListener(this);
        findViewById(R.id.buttonOpenPlaybackDlg).setOnClickListener(this);

        messageDialog = new AlertDialog.Builder(this).create();
        messageDialog.setTitle("");
        messageDialog.setButton("", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
        RequestManager.getInstance().setCallback(this);
    }

    /**
     * Collects ip, port, user and password only when the positive button is pressed, then logs in
     * on an AsyncTask.
     */
    private void showLoginDialog() {
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_videocar_login, null);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("");
        dialog.setView(view);
        dialog.setPositiveButton("登录", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText et_ip = view.findViewById(R.id.et_ip);
                        EditText et_port = view.findViewById(R.id.et_port);
                        EditText et_username = view.findViewById(R.id.et_username);
                        EditText et_password = view.findViewById(R.id.et_password);
                        // The new bean replaces videoUser before the task runs, so AddDeviceTask
                        // and every later command use these values.
                        videoUser = new SydVideoUserBean(
                            et_ip.getText().toString().trim(),
                            et_port.getText().toString().trim(),
                                et_username.getText().toString().trim(),
                                et_password.getText().toString().trim(), null);
                        new VideoCarActivity.AddDeviceTask().execute(videoUser);
                    }
                }
        );
        dialog.setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }
        );
        dialog.create().show();

    }

    /**
     * Confirming sends tag 1, whose run step calls RequestManager.logout and whose finish step
     * ends the process.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要登出吗?");
        builder.setTitle("");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VideoHelper.playStream(VideoCarActivity.this, "", 1);
                    }
                });

        builder.setNegativeButton("",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Like the other start and stop helpers, this only forwards a tag to VideoHelper; the numbers
     * 1 to 8 match the cases in run and finish, so a new action needs a case in both.
     */
    private void startAudio() {
        VideoHelper.playStream(VideoCarActivity.this, "", 6);
    }

    private void connectIfReady() {
        // Does nothing unless Wi-Fi is connected and the device answers a ping.
        if (WifiConnection.getInstance().isWifiConnected(context) &&
                WifiConnection.getInstance().pingDevice()) {
            // Compares the id with a boxed -1 to choose between logging in first and starting live
            // video straight away.
            if (videoUser.getId() == Long.valueOf("-1")) {
                new VideoCarActivity.AddDeviceTask().execute(videoUser);
            } else {
                startRealplay();
            }
        }
    }

    private void startRealplay() {
        VideoHelper.playStream(VideoCarActivity.this, "", 2);
    }

    private void startTalk() {
        VideoHelper.playStream(VideoCarActivity.this, "", 4);
    }

    private void stopAudio() {
        VideoHelper.playStream(VideoCarActivity.this, "", 7);
    }

    private void stopRealplay() {
        VideoHelper.playStream(VideoCarActivity.this, "", 3);
    }

    private void stopTalk() {
        VideoHelper.playStream(VideoCarActivity.this, "", 5);
    }

    /**
     * Returns the result of RequestManager's logout for the given id; finish tag 1 ignores that
     * value before ending the process.
     */
    public int queryDeviceStatus(Long id) {
        return RequestManager.getInstance().logout(id);
    }

    @Override
    public Object run(int tag, int arg1, int arg2, Object object) {
        int result = 0;
        switch (tag) {

            case 1:
                result = queryDeviceStatus(videoUser.getId());
                break;
            case 2:
                result = startRealplayCommand();
                break;
            case 3:
                result = stopRealplayCommand();
                break;
            case 4:
                result = startTalkCommand();
                break;
            case 5:
                result = stopTalkCommand();
                break;
            case 6:
                result = startAudioCommand();
                break;
            case 7:
                result = stopAudioCommand();
                break;
            case 8:
                result = queryRecordStatus();
                break;
        }
        return result;
    }

    @Override
    public void finish(int tag, int arg1, int arg2, Object object, Object result) {
        // Every value run returns is a boxed int, so the cast holds for its tags; result must not
        // be null or unboxing fails.
        Integer code = (Integer) result;
        switch (tag) {
            case 1:
                onRealplayResult(code.intValue());
                break;
            case 2:
                onRealplayStarted(code.intValue());
                break;
            case 3:
                onRealplayStopped(code.intValue());
                break;
            case 4:
                onTalkStarted(code.intValue());
                break;
            case 5:
                onTalkStopped(code.intValue());
                break;
            case 6:
                onAudioResult(code.intValue());
                break;
            case 7:
                onAudioStopped(code.intValue());
                break;
            case 8:
                showResultMessage(code.intValue());
                break;
            // Tag 9 has no case in run, which returns 0 for it.
            case 9:
                showGroupStructureResult(code.intValue());
                break;
            default:
                break;
        }
    }

    /**
     * Always 0, so capture (tag 8) always reaches the first branch of showResultMessage.
     */
    public int queryRecordStatus() {
        return 0;
    }

    public void showGroupStructureResult(int result) {
        if (result == 0) {
            showMessage("获取组织结构成功");
        } else {
            showMessage("");
        }

    }

    /**
     * -1 when live video is not playing.
     */
    public int startAudioCommand() {
        if (realplayPlayer != null) {
            return realplayPlayer.startAudio();
        }
        return -1;
    }

    /**
     * Ignores result: whatever logout returned, audio is released and the process ends.
     */
    public void onRealplayResult(int result) {
        showMessage("");
        killApp();
    }

    /**
     * Sends the device id and streamInfo JSON; only a 0 result creates a VideoPlayer, which plays
     * the URL read from realplayParams on the SurfaceView.
     */
    public int startRealplayCommand() {
        Long deviceId = videoUser.getId();
        String jsonString = streamInfo.toJson();
        Log.e("Tavelin", "doStartRealplay: " + realplayParams.toString());
        int result = RequestManager.getInstance().requestVideo(deviceId, realplayParams, jsonString, 1, 1);
        Log.e("", "" + realplayParams.getUrl());
        if (result == 0) {
            realplayPlayer = new VideoPlayer();
            realplayPlayer.startPlay(surfaceView, realplayParams.getUrl(), 0);
        }
        return result;
    }

    public void capturePicture() {
        VideoHelper.playStream(VideoCarActivity.this, "", 8);
    }

    public void showResultMessage(int result) {
        if (result == 0) {
            showMessage("");
        } else {
            showMessage("");
        }
    }

    public void onAudioResult(int result) {

    }

    public int startTalkCommand() {
        // The device id, as a string, is passed as the address argument.
        String address = String.valueOf(videoUser.getId());

        int ret = RequestManager.getInstance().startTalk(videoUser.getId(), talkParams, address, 2);
        // Only on 0 is a TalkController started, using the URL and audio format held in
        // talkParams.
        if (ret == 0) {
            talkPlayer = new TalkController();
            talkPlayer.startTalk(
                    talkParams.getUrl(),
                    1,
                    talkParams.getSampleRate(),
                    talkParams.getAudioBits(),
                    talkParams.getStreamType(),
                    talkParams.getAudioType());
        }
        return ret;
    }

    public void onRealplayStarted(int result) {
        if (result != 0) {
            showMessage("打开实时视频失败");
        } else {
            showMessage("打开实时频频成功");
        }
    }

    public int stopAudioCommand() {
        if (realplayPlayer != null) {
            return realplayPlayer.stopAudio();
        }
        return -1;
    }

    public void onTalkStarted(int result) {
        if (result != 0) {
            showMessage("打开对讲失败");
        } else {
            showMessage("打开对讲成功");
        }
    }

    /**
     * Stops and clears the local player first, so the audio commands return -1 from here on even
     * if stopVideo then fails; the value returned is stopVideo's.
     */
    public int stopRealplayCommand() {
        if (realplayPlayer != null) {
            realplayPlayer.stopPlay();
            realplayPlayer = null;
        }
        return RequestManager.getInstance().stopVideo(realplayParams.getSession(), videoUser.getId());
    }

    public void onAudioStopped(int result) {

    }

    /**
     * Same order as stopRealplayCommand: the local talk player is stopped and cleared, then the
     * session is closed through RequestManager.
     */
    public int stopTalkCommand() {
        if (talkPlayer != null) {
            talkPlayer.stopTalk();
            talkPlayer = null;
        }

        String jsonString = String.valueOf(videoUser.getId());
        return RequestManager.getInstance().stopTalk(videoUser.getId(), jsonString, talkParams.getSession());
    }

    public void onRealplayStopped(int result) {
        if (result != 0) {
            showMessage("关闭实时视频失败");
        } else {
            showMessage("关闭实时视频成功");
        }
    }

    /**
     * Releases AudioPlayer before killing this process's own pid; nothing after this call runs.
     */
    protected void killApp() {
        AudioPlayer.release();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void onTalkStopped(int result) {
        if (result != 0) {
            showMessage("关闭对讲失败");
        } else {
            showMessage("关闭对讲成功");
        }
    }

    public void openPlayback() {
        SydVideoUserBean sydUserBean = videoUser;

        Long userId = null;
        if (sydUserBean != null) {
            userId = sydUserBean.getId();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonLoginServer:
                showLoginDialog();
                break;
            case R.id.buttonLogout:
                showLogoutDialog();
                break;
            case R.id.buttonStartRealplay:
                startRealplay();
                break;
            case R.id.buttonStopRealplay:
                stopRealplay();
                break;
            case R.id.buttonStartTalk:
                startTalk();
                break;
            case R.id.buttonStopTalk:
                stopTalk();
                break;
            case R.id.buttonStartAudio:
                startAudio();
                break;
            case R.id.buttonStopAudio:
                stopAudio();
                break;
            case R.id.buttonCapture:
                capturePicture();
                break;
            case R.id.buttonOpenPlaybackDlg:
                openPlayback();
                break;
            case R.id.syd_videocar_up:
                sendDirectionCommand(2);
                break;
            case R.id.syd_videocar_left_up:
                sendDirectionCommand(1);
                break;
            case R.id.syd_videocar_right_up:
                sendDirectionCommand(3);
                break;
            case R.id.syd_videocar_left_center:
                sendDirectionCommand(4);
                break;
            case R.id.syd_videocar_right_center:
                sendDirectionCommand(5);
                break;
            case R.id.syd_videocar_left_bottom:
                sendDirectionCommand(6);
                break;
            case R.id.syd_videocar_right_bottom:
                sendDirectionCommand(8);
                break;
            case R.id.syd_videocar_bottom:
                sendDirectionCommand(7);
                break;
            case R.id.syd_videocar_stop:
                sendDirectionCommand(0);
                break;
        }
    }

    /**
     * Logs in with videoUser's fields, not its varargs argument, and starts live video on success.
     */
    class AddDeviceTask extends AsyncTask<SydVideoUserBean, Integer, Integer> {
        @Override
        protected Integer doInBackground(SydVideoUserBean... loginParams) {

            // An empty or non-numeric port is refused as a failed login.
            int port;
            try {
                port = Integer.parseInt(videoUser.getPort());
            } catch (NumberFormatException e) {
                return -1;
            }
            // The id is set before login, so a failed login still leaves videoUser holding it; a
            // repeated login takes the next id, for example 1 then 2.
            Long deviceId = nextDeviceId();
            videoUser.setId(deviceId);
            return RequestManager.getInstance().login(deviceId, videoUser.getIp(),
                    port, videoUser.getPasw(), videoUser.getUser());

        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread; 0 means success, and any other code only shows a short toast.
            if (result == 0) {
                Toast.makeText(VideoCarActivity.this, "添加设备成功" + videoUser.getId().toString(),
                        Toast.LENGTH_LONG).show();
                startRealplay();
            } else {
                Toast.makeText(VideoCarActivity.this, "", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
        }
        if (newConfig.orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must come before anything that calls showMessage, and initServices creates
        // videoUser before onResume reads it in connectIfReady.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_car);

        VideoHelper.initPlayer(this);

        context = this;
        initViews();
        initServices();
        util.Logger.i(logTag, "onCreate");
    }

    @Override
    protected void onPause() {
        // Live video is stopped on every pause and started again by onResume through
        // connectIfReady.
        super.onPause();

        stopRealplay();
    }

    @Override
    protected void onResume() {
        super.onResume();

        connectIfReady();
    }

    @Override
    public void onResponse(ParamBinder binder) {
        // Only prints the binder text to standard output.
        System.out.println(binder.getText());
    }

    @Override
    public void onConnectionStatus(final int channelType, final boolean connectionStatus) {
        // Acts only on channel 2: connected and not suspended re-runs connectIfReady, and any
        // other combination stops live video.
        util.Logger.w(logTag, "onConnectionStatus() type:", channelType, ", connectionStatus:", connectionStatus);
        if(channelType == 2) {
            if (!ConnectionState.suspended && connectionStatus) {
                connectIfReady();
                util.Logger.i(logTag, "mBleConnect start connection");
            } else {
                util.Logger.i(logTag, "mBleConnect close connection");
                stopRealplay();
            }
        }
    }
}
