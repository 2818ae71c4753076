/*
 * Shows a developer settings panel that displays live device readings and turns the user's edits
 * into device commands. Readings such as the turnaround flag, liquid level, two battery voltages,
 * GPS position, mission status and firmware update text or progress arrive as Handler messages,
 * which MessageHandler writes into the views. Clicks, switch toggles and spinner picks go to
 * DeveloperPresenter, which initView creates with that same handler. Decimal inputs are multiplied
 * by 100 and truncated to ints, and voltages arrive in hundredths. Two flags drop selection or
 * check callbacks that the code itself causes, and a scroll listener takes focus away from edit
 * fields that have scrolled out of sight.
 */
package com.caldarel.uav.ui.map.ui.about;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.caldarel.provider.javastruct.DeviceMissionStatusBean;
import com.caldarel.uav.R;
import com.caldarel.uav.callback.DeveloperView;
import com.caldarel.uav.developer.DeveloperPresenter;
import com.caldarel.uav.support.AppUtils;
import com.caldarel.uav.support.ScreenUtils;
import com.caldarel.uav.ui.login.bean.DeviceUpdateProgress;
import com.caldarel.uav.ui.map.bean.ChannelBean;
import com.caldarel.uav.ui.map.ui.SydMapActivity;
import com.caldarel.uav.ui.video.view.ReSpinner;
import com.caldarel.ui.MvpLinearLayout;
import com.caldarel.ui.SydButton;
import com.caldarel.ui.SydEditText;
import com.caldarel.ui.SydTextView;
import com.caldarel.ui.click.ClickCallback;
import com.caldarel.ui.click.ThrottledClickListener;
import com.caldarel.ui.dialog.BaseDialog;
import com.caldarel.ui.util.DensityUtil;
import com.caldarel.ui.widget.SydNumberProgressBar;
import com.caldarel.ui.widget.SydSwitchButton;

import java.util.ArrayList;
import java.util.List;

import util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DeveloperSettingView extends MvpLinearLayout<DeveloperPresenter> implements ClickCallback, DeveloperView {

    /**
     * Created in initView and passed to the presenter's constructor. Each msg.what value handled
     * below is a message type this view understands.
     */
    private MessageHandler messageHandler;
    private SydButton initDataButton;
    private NestedScrollView mNestedScrollView;
    private SydButton updateButton;

    /**
     * Rebuilt on every init-data click. It is only kept so the dialog can be created and shown.
     */
    private AlertDialog.Builder mBuilder;
    private ReSpinner channelCodeSpinner;
    private ReSpinner channelSettingSpinner;
    /**
     * Position picked in the channel code spinner. It is a list index, not a looked-up code, and
     * it is the first argument of every setChannelCalibration call.
     */
    private int channelCode = 0;
    // 通道设置下拉框重新填充后的首次选中回调不下发
    private boolean channelSpinnerReady = false;
    /**
     * Backs channelSettingSpinner's adapter, so a spinner position indexes straight into this
     * list. setChannelData clears it and refills it each time the channel code changes.
     */
    private List<ChannelBean> channelList = new ArrayList<>();

    // 为 false 时忽略下一次开关回调（由程序设置开关状态时）
    private boolean acceptSwitchEvent = true;
    private SydSwitchButton turnaroundSwitch;
    private SydTextView latText;
    private SydTextView lonText;
    private SydEditText voltageDynamicEdit;
    private SydButton voltageDynamicConfirmButton;
    private SydEditText voltageMissionEdit;
    private SydButton voltageMissionConfirmButton;
    private SydEditText pidPEdit;
    private SydButton pidPConfirmButton;
    private SydEditText pidIEdit;
    private SydButton pidIConfirmButton;
    private SydEditText pidDEdit;
    private SydButton pidDConfirmButton;
    private SydEditText snMissionEdit;
    private SydButton snMissionConfirmButton;
    private SydTextView showText;

    private SydEditText realityEdit;
    private SydButton confirmButton;

    private SydTextView batteryDynamicShowText;
    private SydEditText batteryDynamicRealityEdit;
    private SydButton batteryDynamicConfirmButton;

    private SydTextView batteryLoadShowText;
    private SydEditText batteryLoadRealityEdit;
    private SydButton batteryLoadConfirmButton;

    /**
     * Raw system voltage in hundredths from the last voltage or mission-status message, for
     * example 1234 for 12.34. It stays -1 until the first such message and is sent unscaled as the
     * first argument of setCalibration.
     */
    private int sysVoltage = -1;
    /**
     * Same scale and source as sysVoltage, but for the mission battery. It feeds setCalibration1.
     */
    private int missionVoltage = -1;
    /**
     * Raw ArrayAdapter, replaced with a new instance on every setChannelData call.
     */
    private ArrayAdapter channelAdapter;

    /**
     * Dispatches device data by msg.what from 0 to 8. Each case casts msg.obj to a fixed type: a
     * boolean for 0, a DeviceMissionStatusBean for 4, a DeviceUpdateProgress for 7, and a String
     * for the others. A sender must match these types or the cast throws. Any other what value is
     * ignored.
     */
    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: { // 掉头开关状态
                    // When the flag is true, the switch is set unchecked, and when it is false,
                    // the switch is set checked. acceptSwitchEvent is cleared first so the
                    // listener treats the resulting change as programmatic and does not send it
                    // back through presenter.setSwitch.
                    boolean turnaroundState = (boolean) msg.obj;
                    acceptSwitchEvent = false;
                    turnaroundSwitch.setChecked(!turnaroundState);
                    // A switch already showing that state raises no callback, so the flag is set
                    // back here; otherwise the user's next toggle would be swallowed.
                    acceptSwitchEvent = true;
                }
                break;

                case 1: { // 液位数据
                    String liquidContent = (String) msg.obj;
                    showText.setText(liquidContent);
                }
                break;

                case 2: { // 电池电压
                    String voltageContent = (String) msg.obj;
                    // The text must have at least three space-separated fields, and fields 1 and 2
                    // are voltages in hundredths. For "v 1234 2480", sys is 12.34 and mission is
                    // 24.8.
                    String[] parts = voltageContent.split(" ");
                    float sys = Float.valueOf(parts[1]) / 100;
                    float mission = Float.valueOf(parts[2]) / 100;
                    // The unscaled ints are kept so the calibration buttons can send the device's
                    // own units rather than the rounded display value.
                    sysVoltage = Integer.valueOf(parts[1]);
                    missionVoltage = Integer.valueOf(parts[2]);
                    Logger.d("SydSettingDeveloper", "volitageTwo" + voltageContent);
                    ((SydMapActivity) context).runOnUiThread(() -> {
                        Logger.d("SydSettingDeveloper", "mSydDeveloperBatteryDynamicShow:" + sys + "mSydDeveloperBatteryLoadShow" + mission);
                        batteryDynamicShowText.setText(String.valueOf(sys));
                        batteryLoadShowText.setText(String.valueOf(mission));
                    });
                }
                break;

                case 3: { // 经纬度
                    String gpsContent = (String) msg.obj;
                    try {
                        // Needs numeric "latitude" and "longitude" keys. If either is missing or
                        // not a number, getDouble throws JSONException, which is caught here, and
                        // the old coordinates stay on screen.
                        JSONObject jsonObject = new JSONObject(gpsContent);
                        double lat = jsonObject.getDouble("latitude");
                        double lon = jsonObject.getDouble("longitude");
                        ((SydMapActivity) context).runOnUiThread(() -> {
                            latText.setText(String.valueOf(lat));
                            lonText.setText(String.valueOf(lon));
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

                case 4: { // 任务状态
                    DeviceMissionStatusBean taskStatusBean = (DeviceMissionStatusBean) msg.obj;
                    // Same hundredths scaling as case 2, but the bean's values are already ints.
                    // This one message refreshes both voltages and the liquid reading.
                    float sys = Float.valueOf(taskStatusBean.getSysVoltageValue()) / 100;
                    float mission = Float.valueOf(taskStatusBean.getMissionVoltageValue()) / 100;

                    sysVoltage = taskStatusBean.getSysVoltageValue();
                    missionVoltage = taskStatusBean.getMissionVoltageValue();
                    ((SydMapActivity) context).runOnUiThread(() -> {
                        batteryDynamicShowText.setText(String.valueOf(sys));
                        batteryLoadShowText.setText(String.valueOf(mission));
                        showText.setText(String.valueOf(taskStatusBean.getLiquidValue()));
                    });
                }
                break;

                case 5: { // Toast
                    String dataContent = (String) msg.obj;
                    ((SydMapActivity) context).runOnUiThread(() -> {
                        AppUtils.showToast(dataContent);
                    });
                }
                break;

                case 6: { // 更新提示
                    String dataContent = (String) msg.obj;
                    ((SydMapActivity) context).runOnUiThread(() -> {
                        // Switches the update dialog back to its text panel. The call does nothing
                        // until showUpdateDialog has run.
                        setDialogMessage(dataContent);
                    });
                }
                break;

                case 7: { // 更新进度
                    DeviceUpdateProgress deviceUpdateProgress = (DeviceUpdateProgress) msg.obj;
                    ((SydMapActivity) context).runOnUiThread(() -> {
                        // Switches the update dialog to its progress panel, with the same guard as
                        // case 6.
                        updateProgress(deviceUpdateProgress.getProgress(), deviceUpdateProgress.getMax());
                    });
                }
                break;

                case 8: { // 结束更新
                    // Closes the update dialog, if one was opened, before the final result text is
                    // shown as a toast.
                    if (updateDialog != null) updateDialog.dismiss();
                    String dataContent = (String) msg.obj;
                    ((SydMapActivity) context).runOnUiThread(() -> {
                        AppUtils.showToast(dataContent);
                    });
                }
                break;

                default:
                    break;
            }
        }
    }

    public DeveloperSettingView(Context context) {
        super(context);
    }

    /**
     * Stays null until the update button is first clicked. The checks in setDialogMessage and
     * updateProgress depend on it so that update messages arriving before then are dropped.
     */
    private BaseDialog.Builder updateDialog;

    private LinearLayout updateMessageLayout;

    /**
     * updateMessageLayout and updateProgressLayout are toggled so that only one of them is visible
     * at a time.
     */
    private RelativeLayout updateProgressLayout;
    private SydNumberProgressBar updateProgressBar;
    private SydTextView updateMessageText;

    /**
     * 显示设备更新的提示与进度对话框
     */
    private void showUpdateDialog() {
        // Each call makes a new builder and re-inflates the layout, so the four subview fields
        // below always point into the dialog that is currently showing.
        updateDialog = new BaseDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_device_update_message, null);
        updateMessageText = view.findViewById(R.id.syd_device_update_message);
        updateMessageLayout = view.findViewById(R.id.syd_device_update_message_ll);
        updateProgressLayout = view.findViewById(R.id.syd_device_update_progress_rl);
        updateProgressBar = view.findViewById(R.id.syd_device_update_progressbar);
        // The progress text is 16 dp, converted to pixels for the current screen density.
        updateProgressBar.setProgressTextSize(DensityUtil.dpToPx(context, 16));

        // The dialog takes half the screen width and a third of its height. A 1920×1080 screen
        // gives 960×360.
        int[] screenSize = ScreenUtils.getScreenSize((SydMapActivity) context);
        int width = screenSize[0] / 2;
        int height = screenSize[1] / 3;
        updateDialog.setCustomView(view);
        updateDialog.setCentered(true);
        updateDialog.setSize(width, height);
        updateDialog.setScaleAnimation();
        updateDialog.show();
    }

    /**
     * Shows the progress bar in place of the message text. The maximum is set before the progress
     * so the bar measures the new value against the new maximum; 30 of 120 reads as 25%.
     */
    private void updateProgress(int progress, int maxSize) {
        if (updateDialog == null || updateProgressBar == null) return;
        updateMessageLayout.setVisibility(GONE);
        updateProgressLayout.setVisibility(VISIBLE);
        updateProgressBar.setMax(maxSize);
        updateProgressBar.setProgress(progress);
    }

    /**
     * Runs for each edit field on every scroll. A field that is no longer visible loses focus and
     * is made non-focusable, and its touch listener in initView makes it focusable again. A
     * visible field is left as it is.
     */
    private void updateFocusState(SydEditText sydEditText, boolean needAdjustState) {
        if (!needAdjustState) {
            sydEditText.clearFocus();
            sydEditText.setFocusable(false);
        }
    }

    /**
     * The positive button loads the built-in init data through presenter.loadInitDevice. The
     * negative button asks the presenter to pick a file. Both buttons close the dialog.
     */
    private void showInitDataDialog() {
        mBuilder = new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.syd_developer_initdata))
                .setPositiveButton(context.getResources().getString(R.string.syd_developer_select_initdata_local), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (presenter != null) presenter.loadInitDevice();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.syd_developer_select_initdata_file), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (presenter != null) presenter.chooseFile();
                        dialog.dismiss();
                    }
                });
        mBuilder.create().show();
    }

    /**
     * Fills the channel setting spinner with the choices for a channel code position. Positions 0
     * and 1 give codes 0, 2, 3, 4 and 5. Positions 2 and 3 give 0, 17 and 18. Positions 4 and 5
     * give 0, 33 and 34. Any other position leaves the list empty.
     */
    private void setChannelData(int type) {
        List<ChannelBean> channelBeans = new ArrayList<>();
        // Clearing the field in place, rather than replacing it, keeps the list that
        // onItemSelected reads the same one the new adapter shows.
        channelList.clear();

        if (type == 0 || type == 1) {
            channelBeans.add(new ChannelBean(0, context.getResources().getString(R.string.syd_developer_nothing)));
            channelBeans.add(new ChannelBean(2, context.getResources().getString(R.string.syd_developer_electric)));
            channelBeans.add(new ChannelBean(3, context.getResources().getString(R.string.syd_developer_led)));
            channelBeans.add(new ChannelBean(4, context.getResources().getString(R.string.syd_developer_engine_stop)));
            channelBeans.add(new ChannelBean(5, context.getResources().getString(R.string.syd_developer_800_stop)));
        }

        if (type == 2 || type == 3) {
            channelBeans.add(new ChannelBean(0, context.getResources().getString(R.string.syd_developer_nothing)));
            channelBeans.add(new ChannelBean(17, context.getResources().getString(R.string.syd_developer_machine_speed)));
            channelBeans.add(new ChannelBean(18, context.getResources().getString(R.string.syd_developer_flow_setting)));
        }

        if (type == 4 || type == 5) {
            channelBeans.add(new ChannelBean(0, context.getResources().getString(R.string.syd_developer_nothing)));
            channelBeans.add(new ChannelBean(33, context.getResources().getString(R.string.syd_developer_800_add)));
            channelBeans.add(new ChannelBean(34, context.getResources().getString(R.string.syd_developer_advance)));
        }

        channelList.addAll(channelBeans);
        // A fresh adapter makes the spinner report an initial selection. channelSpinnerReady was
        // reset just before this call so that report is ignored and not sent to the device.
        channelAdapter = new ArrayAdapter(context, R.layout.support_simple_spinner_dropdown_item, channelList);
        channelSettingSpinner.setAdapter(channelAdapter);
    }

    /**
     * getLocalVisibleRect writes each field's visible area into rect and returns whether any part
     * of the field can be seen. Only that boolean decides the focus, and each call overwrites the
     * bounds left by the call before.
     */
    private void setEdittextFocusOnScroll(Rect rect) {
        updateFocusState(voltageDynamicEdit, voltageDynamicEdit.getLocalVisibleRect(rect));
        updateFocusState(voltageMissionEdit, voltageMissionEdit.getLocalVisibleRect(rect));
        updateFocusState(pidPEdit, pidPEdit.getLocalVisibleRect(rect));
        updateFocusState(pidIEdit, pidIEdit.getLocalVisibleRect(rect));
        updateFocusState(pidDEdit, pidDEdit.getLocalVisibleRect(rect));
        updateFocusState(realityEdit, realityEdit.getLocalVisibleRect(rect));
        updateFocusState(batteryDynamicRealityEdit, batteryDynamicRealityEdit.getLocalVisibleRect(rect));
        updateFocusState(batteryLoadRealityEdit, batteryLoadRealityEdit.getLocalVisibleRect(rect));
    }

    /**
     * Shows the message panel and hides the progress panel. It is the reverse of updateProgress.
     */
    private void setDialogMessage(String message) {
        if (updateDialog == null || updateMessageText == null) return;
        updateMessageLayout.setVisibility(VISIBLE);
        updateProgressLayout.setVisibility(GONE);
        updateMessageText.setText(message);
    }

    /**
     * Wires every view, then creates the presenter, then hooks scrolling and touch. The casts to
     * SydMapActivity here and in the handler need the context to be that activity.
     */
    @Override
    protected void initView(Context context) {
        this.context = context;

        // A Handler built without a Looper binds to the thread running initView.
        messageHandler = new MessageHandler();

        // 经纬度
        lonText = rootView.findViewById(R.id.syd_fragment_developer_setting_lon);
        lonText.setOnClickListener(new ThrottledClickListener(this));
        latText = rootView.findViewById(R.id.syd_fragment_developer_setting_lat);
        latText.setOnClickListener(new ThrottledClickListener(this));

        // 设备升级
        updateButton = rootView.findViewById(R.id.syd_fragment_developer_update);
        updateButton.setOnClickListener(new ThrottledClickListener(this));

        // 掉头开关
        turnaroundSwitch = rootView.findViewById(R.id.syd_fragment_developer_control_turnaround);
        // Sends user toggles to the presenter. A change made by MessageHandler is skipped once,
        // and the flag is reset so the next toggle goes through.
        turnaroundSwitch.setOnCheckedChangeListener(new SydSwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SydSwitchButton view, boolean isChecked) {
                if (!acceptSwitchEvent) {
                    acceptSwitchEvent = true;
                    return;
                }
                if (presenter != null) presenter.setSwitch(isChecked);
            }
        });

        // PID设置
        pidPEdit = rootView.findViewById(R.id.syd_fragment_developer_setting_pid_p_mission);
        pidPConfirmButton = rootView.findViewById(R.id.syd_fragment_developer_setting_pid_p_confirm);
        pidPConfirmButton.setOnClickListener(new ThrottledClickListener(this));

        pidIEdit = rootView.findViewById(R.id.syd_fragment_developer_setting_pid_i_mission);
        pidIConfirmButton = rootView.findViewById(R.id.syd_fragment_developer_setting_pid_i_confirm);
        pidIConfirmButton.setOnClickListener(new ThrottledClickListener(this));

        pidDEdit = rootView.findViewById(R.id.syd_fragment_developer_setting_pid_d_mission);
        pidDConfirmButton = rootView.findViewById(R.id.syd_fragment_developer_setting_pid_d_confirm);
        pidDConfirmButton.setOnClickListener(new ThrottledClickListener(this));

        // 电压调节
        voltageDynamicEdit = rootView.findViewById(R.id.syd_fragment_developer_setting_voltage_dynamic);
        voltageDynamicConfirmButton = rootView.findViewById(R.id.syd_fragment_developer_setting_voltage_dynamic_confirm);
        voltageDynamicConfirmButton.setOnClickListener(new ThrottledClickListener(this));

        voltageMissionEdit = rootView.findViewById(R.id.syd_fragment_developer_setting_voltage_mission);
        voltageMissionConfirmButton = rootView.findViewById(R.id.syd_fragment_developer_setting_voltage_mission_confirm);
        voltageMissionConfirmButton.setOnClickListener(new ThrottledClickListener(this));

        snMissionEdit = rootView.findViewById(R.id.syd_fragment_developer_setting_sn_mission);
        snMissionConfirmButton = rootView.findViewById(R.id.syd_fragment_developer_setting_sn_mission_confirm);
        snMissionConfirmButton.setOnClickListener(new ThrottledClickListener(this));

        // 液位数据
        showText = rootView.findViewById(R.id.syd_fragment_developer_show);
        realityEdit = rootView.findViewById(R.id.syd_fragment_developer_reality);
        confirmButton = rootView.findViewById(R.id.syd_fragment_developer_confirm);
        confirmButton.setOnClickListener(new ThrottledClickListener(this));

        // 电池电压
        batteryDynamicShowText = rootView.findViewById(R.id.syd_fragment_developer_battery_dynamic_show);
        batteryDynamicRealityEdit = rootView.findViewById(R.id.syd_fragment_developer_battery_dynamic_reality);
        batteryDynamicConfirmButton = rootView.findViewById(R.id.syd_fragment_developer_battery_dynamic_confirm);
        batteryDynamicConfirmButton.setOnClickListener(new ThrottledClickListener(this));

        batteryLoadShowText = rootView.findViewById(R.id.syd_fragment_developer_battery_load_show);
        batteryLoadRealityEdit = rootView.findViewById(R.id.syd_fragment_developer_battery_load_reality);
        batteryLoadConfirmButton = rootView.findViewById(R.id.syd_fragment_developer_battery_load_confirm);
        batteryLoadConfirmButton.setOnClickListener(new ThrottledClickListener(this));

        // 初始化数据
        initDataButton = rootView.findViewById(R.id.syd_developer_initdata);
        initDataButton.setOnClickListener(new ThrottledClickListener(this));

        channelCodeSpinner = rootView.findViewById(R.id.syd_fragment_developer_channel_code);
        // Picking a channel code rebuilds the setting list. Nothing is sent to the device until a
        // setting is then picked.
        channelCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This must come before setChannelData, so the selection caused by the new adapter
                // is the one that gets swallowed.
                channelSpinnerReady = false;
                channelCode = position;
                setChannelData(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        channelSettingSpinner = rootView.findViewById(R.id.syd_fragment_developer_channel_setting);
        channelList = new ArrayList<>();

        channelSettingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!channelSpinnerReady) {
                    channelSpinnerReady = true;
                    return;
                }
                // The position indexes channelList in the same order the adapter shows. Picking
                // the second item at code position 2 sends (2, 17).
                int channel = channelList.get(position).getChannelCode();
                if (presenter != null) presenter.setChannelCalibration(channelCode, channel);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The presenter receives the activity and the handler. All later device data reaches this
        // view through that handler.
        presenter = new DeveloperPresenter((SydMapActivity) this.context, messageHandler);
        presenter.attachView(this);
        // The controller is created only once attachView has registered this view.
        if (presenter.isViewAttached()) presenter.createController();

        mNestedScrollView = rootView.findViewById(R.id.syd_fragment_developer_setting_scrollview);
        mNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                Rect rect = new Rect();
                // The hit rect only supplies an object for setEdittextFocusOnScroll to fill; the
                // visibility tests overwrite its bounds.
                mNestedScrollView.getHitRect(rect);
                setEdittextFocusOnScroll(rect);
            }
        });

        // Returning false lets the EditText still handle the touch, so the cursor and keyboard
        // work once it is focusable again. The listeners below do the same for the other fields.
        voltageDynamicEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                voltageDynamicEdit.setFocusable(true);
                voltageDynamicEdit.setFocusableInTouchMode(true);
                voltageDynamicEdit.requestFocus();
                return false;
            }
        });

        voltageMissionEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                voltageMissionEdit.setFocusable(true);
                voltageMissionEdit.setFocusableInTouchMode(true);
                voltageMissionEdit.requestFocus();
                return false;
            }
        });

        pidPEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                pidPEdit.setFocusable(true);
                pidPEdit.setFocusableInTouchMode(true);
                pidPEdit.requestFocus();
                return false;
            }
        });

        pidIEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                pidIEdit.setFocusable(true);
                pidIEdit.setFocusableInTouchMode(true);
                pidIEdit.requestFocus();
                return false;
            }
        });

        pidDEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                pidDEdit.setFocusable(true);
                pidDEdit.setFocusableInTouchMode(true);
                pidDEdit.requestFocus();
                return false;
            }
        });

        realityEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                realityEdit.setFocusable(true);
                realityEdit.setFocusableInTouchMode(true);
                realityEdit.requestFocus();
                return false;
            }
        });

        batteryDynamicRealityEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                batteryDynamicRealityEdit.setFocusable(true);
                batteryDynamicRealityEdit.setFocusableInTouchMode(true);
                batteryDynamicRealityEdit.requestFocus();
                return false;
            }
        });

        batteryLoadRealityEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                batteryLoadRealityEdit.setFocusable(true);
                batteryLoadRealityEdit.setFocusableInTouchMode(true);
                batteryLoadRealityEdit.requestFocus();
                return false;
            }
        });
    }

    @Override
    protected void onViewInflated(Context context) {
        super.onViewInflated(context);
    }

    /**
     * Layout inflated for this view. It must contain every id looked up in initView.
     */
    @Override
    protected int getViewLayoutId() {
        return R.layout.view_setting_developer;
    }

    /**
     * Every click arrives through a ThrottledClickListener. Each confirm case checks only that its
     * inputs are not empty, then parses them and calls the presenter.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.syd_fragment_developer_setting_lon:
                // The displayed text is copied exactly as shown, as produced by
                // String.valueOf(double).
                if (presenter != null)
                    presenter.copyToClipboard(lonText.getText().toString());
                break;

            case R.id.syd_fragment_developer_setting_lat:
                presenter.copyToClipboard(latText.getText().toString());
                break;

            case R.id.syd_developer_initdata:
                showInitDataDialog();
                break;

            case R.id.syd_fragment_developer_setting_pid_p_confirm:
                // Empty input shows a toast and returns without calling the presenter.
                if (TextUtils.isEmpty(pidPEdit.getText().toString())) {
                    Toast.makeText(this.context, getResources().getString(R.string.syd_developer_not_set_input_value), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (presenter != null)
                    presenter.setPValue((int) (Float.valueOf(pidPEdit.getText().toString()) * 100));
                break;

            case R.id.syd_fragment_developer_setting_pid_i_confirm:
                if (TextUtils.isEmpty(pidIEdit.getText().toString())) {
                    Toast.makeText(this.context, getResources().getString(R.string.syd_developer_not_set_input_value), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (presenter != null)
                    presenter.setIValue((int) (Float.valueOf(pidIEdit.getText().toString()) * 100));
                break;

            case R.id.syd_fragment_developer_setting_pid_d_confirm:
                if (TextUtils.isEmpty(pidDEdit.getText().toString())) {
                    Toast.makeText(this.context, getResources().getString(R.string.syd_developer_not_set_input_value), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (presenter != null)
                    presenter.setDValue((int) (Float.valueOf(pidDEdit.getText().toString()) * 100));
                break;

            case R.id.syd_fragment_developer_update:
                // The dialog is opened before checkVersion so the update text and progress
                // messages that follow have somewhere to appear.
                showUpdateDialog();
                if (presenter != null)
                    presenter.checkVersion();
                break;

            case R.id.syd_fragment_developer_setting_voltage_dynamic_confirm:
                if (TextUtils.isEmpty(voltageDynamicEdit.getText().toString())) {
                    Toast.makeText(this.context, getResources().getString(R.string.syd_developer_setting_not_set_voltage_value), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (presenter != null)
                    presenter.setTask2((int) (Float.valueOf(voltageDynamicEdit.getText().toString()) * 100));
                break;

            case R.id.syd_fragment_developer_setting_voltage_mission_confirm:
                if (TextUtils.isEmpty(voltageMissionEdit.getText().toString())) {
                    Toast.makeText(this.context, getResources().getString(R.string.syd_developer_setting_not_set_voltage_value), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (presenter != null)
                    presenter.setTask3((int) (Float.valueOf(voltageMissionEdit.getText().toString()) * 100));
                break;

            case R.id.syd_fragment_developer_setting_sn_mission_confirm:
                if (TextUtils.isEmpty(snMissionEdit.getText().toString())) {
                    Toast.makeText(this.context, getResources().getString(R.string.syd_developer_not_set_input_value), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (presenter != null)
                    presenter.setSerialNumber(Integer.valueOf(snMissionEdit.getText().toString()));
                break;

            case R.id.syd_fragment_developer_confirm:
                if (TextUtils.isEmpty(showText.getText().toString())) {
                    Toast.makeText(this.context, getResources().getString(R.string.syd_developer_setting_not_set_value), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(realityEdit.getText().toString())) {
                    Toast.makeText(this.context, getResources().getString(R.string.syd_developer_setting_not_set_real_value), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (presenter != null)
                    presenter.setCalibration2(Integer.valueOf(showText.getText().toString()), Integer.valueOf(realityEdit.getText().toString()));
                break;

            case R.id.syd_fragment_developer_battery_dynamic_confirm:
                if (TextUtils.isEmpty(batteryDynamicShowText.getText().toString())) {
                    Toast.makeText(this.context, getResources().getString(R.string.syd_developer_setting_not_set_value), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(batteryDynamicRealityEdit.getText().toString())) {
                    Toast.makeText(this.context, getResources().getString(R.string.syd_developer_setting_not_set_real_value), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (presenter != null)
                    presenter.setCalibration(sysVoltage, (int) (Float.valueOf(batteryDynamicRealityEdit.getText().toString()) * 100));
                break;

            case R.id.syd_fragment_developer_battery_load_confirm:
                if (TextUtils.isEmpty(batteryLoadShowText.getText().toString())) {
                    Toast.makeText(this.context, getResources().getString(R.string.syd_developer_setting_not_set_value), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(batteryLoadRealityEdit.getText().toString())) {
                    Toast.makeText(this.context, getResources().getString(R.string.syd_developer_setting_not_set_real_value), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (presenter != null)
                    presenter.setCalibration1(missionVoltage, (int) (Float.valueOf(batteryLoadRealityEdit.getText().toString()) * 100));
                break;
        }
    }

}
