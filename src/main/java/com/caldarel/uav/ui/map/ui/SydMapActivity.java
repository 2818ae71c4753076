/*
 * Map screen that hosts an AMap view, a settings fragment and a joystick controller, and connects
 * them to a MapServiceImpl presenter. onPageInit builds the map, presenter, forward button,
 * settings fragment and RockerController. onAfterInit starts the message service and registers a
 * local receiver that shows or hides the joystick and the forward button. onResult shows or hides
 * the settings frame, and every touch reaches the presenter before normal dispatch. The map view
 * is passed each lifecycle step, and onDestroy releases the presenter and the receiver.
 */
package com.caldarel.uav.ui.map.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.altenor.engine.view.SydRockerDirectionView;
import com.altenor.engine.view.SydRockerView;
import com.caldarel.uav.R;
import com.caldarel.uav.SydApplication;
import com.caldarel.uav.bluetooth.BluetoothClientManager;
import com.caldarel.uav.bus.ConnectionEventBus;
import com.caldarel.uav.common.LoginState;
import com.caldarel.uav.util.StatusBarUtils;
import com.caldarel.uav.callback.DeviceUpdateCallback;
import com.caldarel.uav.developer.MapServiceImpl;
import com.caldarel.uav.rocker.RockerController;
import com.caldarel.uav.service.SydMessageService;
import com.caldarel.uav.support.FileUtils;
import com.caldarel.uav.ui.map.ui.setting.SettingFragment;
import com.caldarel.ui.MvpActivity;
import com.caldarel.ui.SydFrameLayout;

import com.google.gson.Gson;

import util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 地图页面
 */
public class SydMapActivity extends MvpActivity<MapServiceImpl>
        implements DeviceUpdateCallback, View.OnClickListener {
    /**
     * Found in onPageInit and given each lifecycle call (create, resume, pause, save state,
     * destroy), which the AMap view needs to manage its rendering and resources.
     */
    private TextureMapView mapView;

    /**
     * Taken from mapView once and handed to the presenter; the null check in onPageInit keeps any
     * instance already set.
     */
    private AMap aMap;

    private Button forwardButton;

    private SettingFragment settingFragment;

    private RockerController rockerController;

    /**
     * Frame holding the settings fragment; onResult toggles its visibility and playFadeIn animates
     * it.
     */
    private SydFrameLayout mapFrame;

    /**
     * Set in onAfterInit and cleared in onDestroy right after unregistering, so the null check
     * there stops a second unregister.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * 方向键
     */
    private BroadcastReceiver rockerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null || TextUtils.isEmpty(intent.getAction())) {
                Logger.w("SydMapActivity", "onReceive() context is null or intent is null or action is null");
                return;
            }
            Logger.i("SydMapActivity", "mLocalBroadcastReceiver");
            String action = intent.getAction();
            // Only the joystick direction action is handled, compared without regard to case. A
            // missing isChecked extra reads as false, which hides both the joystick and the
            // forward button.
            if ("com.caldarel.uav.ui.map.rocker.SydRockerDirectionUtils".equalsIgnoreCase(action)) {
                boolean isChecked = intent.getBooleanExtra("isChecked", false);
                Logger.i("SydMapActivity", "mLocalBroadcastReceiver isChecked:", isChecked);
                // The controller is created at the end of onPageInit. This check covers a broadcast
                // that arrives while it is still null.
                if (rockerController != null) {
                    rockerController.updateVisibility(isChecked);
                }
                // Relies on onPageInit having assigned forwardButton before any broadcast arrives.
                if (isChecked){
                    forwardButton.setVisibility(View.VISIBLE);
                } else {
                    forwardButton.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Fades mapFrame from fully transparent to opaque over 200 ms; setFillBefore applies the start
     * alpha of 0 before the animation begins.
     */
    private void playFadeIn() {
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(200);
        fadeIn.setFillBefore(true);
        mapFrame.startAnimation(fadeIn);
    }

    @Override
    protected void onPageInit(Bundle bundle) {
        Intent intent = this.getIntent();
        if (intent != null) {
            // The login status arrives as an int extra keyed loginJumpKey and is stored in the
            // shared LoginState. Without the extra it becomes 0.
            LoginState.status = intent.getIntExtra("loginJumpKey", 0);
        }
        Logger.i("SydMapActivity", "login status:", LoginState.status);

        mapView = findView(R.id.map);
        // Passing the saved bundle lets the map restore what onSaveInstanceState stored.
        mapView.onCreate(bundle);

        if (aMap == null) {
            aMap = mapView.getMap();
        }
        SydFrameLayout mapDialog = findView(R.id.syd_map_dialog);
        // The presenter needs aMap, so it is built only after the map is obtained. initLocation
        // and setFrameLayout run only when attachView leaves the view reported as attached.
        presenter = new MapServiceImpl(this, aMap);
        presenter.attachView(this);

        if (presenter.isViewAttached()) {
            presenter.initLocation();
            presenter.setFrameLayout(mapDialog);
        }

        forwardButton = findView(R.id.btn_map_forward);
        forwardButton.setOnClickListener(this);

        mapFrame = findView(R.id.syd_map_frame);
        // Built with this activity as its context and added to syd_map_frame, the same frame that
        // onResult shows and hides.
        settingFragment = new SettingFragment(this);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.syd_map_frame, settingFragment);
        fragmentTransaction.commit();

        SydRockerView rockerView = findView(R.id.joy);
        SydRockerDirectionView rockerDirectionView = findView(R.id.joy_direction);

        // Created last in onPageInit, which is why the receiver and onClick check it for null.
        rockerController = new RockerController(this, rockerView, rockerDirectionView);
    }

    @Override
    public void onResult(boolean state, String linkMode) {
        // A true state shows the frame and fades it in only when it was GONE, so repeated true
        // results do not restart the animation. A false state hides it only when it is VISIBLE.
        if (state) {
            if (mapFrame.getVisibility() == View.GONE) {
                mapFrame.setVisibility(View.VISIBLE);
                playFadeIn();
            }
        } else {
            if (mapFrame.getVisibility() == View.VISIBLE) {
                mapFrame.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Each touch goes to the presenter first and is then dispatched normally. The return value
        // is always super's, so the presenter cannot consume the event.
        if (presenter != null) {
            presenter.onMapTouch(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result carrying data is handled. The URI is resolved to a file path,
        // wrapped as JSON, and passed to ConnectionEventBus.dispatchText with 0 as the first
        // argument. For example, a path /sdcard/a.txt becomes {"filePath":"/sdcard/a.txt"}. An
        // empty path sends nothing, and any exception is printed and dropped.
        if (data != null && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            FileUtils fileUtils = new FileUtils(this);
            try {
                String filePath = fileUtils.getPath(uri);
                if (!TextUtils.isEmpty(filePath)) {
                    Map<String, String> map = new HashMap<>();
                    map.put("filePath", filePath);
                    Gson gson = new Gson();
                    String json = gson.toJson(map);
                    ConnectionEventBus.getInstance().dispatchText(0, json);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves the whole task to the background instead of finishing, so the activity and
        // its map stay alive.
        moveTaskToBack(true);
    }

    @Override
    public void onClick(View v) {
        // Each press flips the controller's forward flag. The label shows the new state: 后退 after
        // switching to backward, 前进 after switching to forward. Presses before the controller
        // exists do nothing.
        switch (v.getId()) {
            case R.id.btn_map_forward:
                if (rockerController != null) {
                    if (rockerController.isForward()) {
                        rockerController.setForward(false);
                        forwardButton.setText("后退");
                    } else {
                        rockerController.setForward(true);
                        forwardButton.setText("前进");
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view is released after super.onDestroy. The presenter is then unregistered and
        // its controller stopped, and last the local receiver is removed.
        mapView.onDestroy();
        if (presenter != null) {
            presenter.unregister();
            presenter.stopController();
        }
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(rockerReceiver);
            localBroadcastManager = null;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // On every resume, if Bluetooth is not connected but a device was selected earlier, the
        // shared client manager gets the application context and reconnects to that device. With
        // no selected device, no attempt is made.
        if (!BluetoothClientManager.getInstance().isConnected()
                && BluetoothClientManager.getInstance().getSelectedDevice() != null) {
            BluetoothClientManager clientManager = BluetoothClientManager.getInstance();
            clientManager.withContext(SydApplication.getAppContext());
            clientManager.connectSelected();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the map view's state into the bundle that onPageInit later passes to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_map;
    }

    @Override
    protected void onAfterInit() {
        super.onAfterInit();
        // The service is started each time onAfterInit runs. The receiver registered here is removed
        // in onDestroy.
        startService(new Intent(this, SydMessageService.class));
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter rockerFilter = new IntentFilter();
        // This action must match the string the receiver compares against, or the receiver never
        // acts on a broadcast.
        rockerFilter.addAction("com.caldarel.uav.ui.map.rocker.SydRockerDirectionUtils");
        localBroadcastManager.registerReceiver(rockerReceiver, rockerFilter);
    }

    @Override
    protected void onBeforeInit() {
        super.onBeforeInit();
        // 设置状态栏底色颜色
        StatusBarUtils.setStatusBarColor(this, R.color.syd_title_bar);
    }

    /**
     * Returns the fragment built in onPageInit, or null before onPageInit has run.
     */
    public SettingFragment getSettingFragment() {
        return settingFragment;
    }

}
