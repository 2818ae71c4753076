/*
 * Shows live readings from a device and sends control commands back to it. onPageInit binds the
 * views, then builds StatusServiceImpl with this activity and a StatusHandler, attaches the view
 * and starts the presenter. onAfterInit then wires the seek bars and calls onViewsReady. The
 * presenter pushes readings as Messages to StatusHandler, which switches on msg.what, parses
 * space-separated strings or bean objects from msg.obj, and writes the values into text views and
 * read-only seek bars. Buttons, the speed and flow seek bars and the update dialog call presenter
 * methods, and onDestroy releases the presenter.
 */
package com.caldarel.uav.ui.status;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caldarel.provider.javastruct.DeviceChannelAckBean;
import com.caldarel.provider.javastruct.DeviceEngineStatusBean;
import com.caldarel.provider.javastruct.DeviceMissionStatusBean;
import com.caldarel.provider.javastruct.DeviceRCBean;
import com.caldarel.provider.javastruct.UploadProgressBean;
import com.caldarel.provider.javastruct.UploadReportBean;
import com.caldarel.uav.R;
import com.caldarel.uav.support.AppUtils;
import com.caldarel.uav.support.DeveloperModeText;
import com.caldarel.uav.support.UnitFormatter;
import com.caldarel.uav.util.StatusBarUtils;
import com.caldarel.uav.ui.map.bean.SydDeviceState;
import com.caldarel.uav.ui.status.service.StatusView;
import com.caldarel.uav.ui.status.service.impl.StatusServiceImpl;
import com.caldarel.ui.MvpActivity;
import com.caldarel.ui.SydButton;
import com.caldarel.ui.SydImageButton;
import com.caldarel.ui.SydTextView;
import com.caldarel.ui.dialog.BaseDialog;
import com.caldarel.ui.widget.SydNumberProgressBar;
import util.Logger;

/**
 * Device status and control screen. StatusServiceImpl sends device data to it through
 * StatusHandler, and it sends commands back through presenter.
 */
public class SydStatusActivity extends MvpActivity<StatusServiceImpl> implements View.OnClickListener, StatusView {

    /**
     * Receives every reading the presenter sends. It is created in onPageInit before the presenter
     * so it can be passed to the StatusServiceImpl constructor.
     */
    private StatusHandler statusHandler;
    /**
     * Holds this same activity. The handler and dialog code use it for resources, the window
     * manager and runOnUiThread, casting it back to SydStatusActivity where needed.
     */
    private Context context;

    /**
     * Readout labels written only by StatusHandler. The voltage, current, speed and temperature
     * labels come in pairs, one per value slot of the incoming messages.
     */
    private SydTextView temperatureOneValue, temperatureTwoValue, speedValue, courseValue, speedOneValue, speedTwoValue, flowValue, pressureValue, currentOneValue, currentTwoValue, voltageOneValue, voltageTwoValue, stateValue;
    /**
     * The Get labels show channel modes from message 17. The ChannelN, oil-flow and direction
     * Value labels echo the numbers pushed into the matching read-only seek bars.
     */
    private SydTextView controlChannel5Get, controlChannel6Get, controlChannel7Get, controlChannel8Get, controlChannel9Get, controlChannel10Get, controlChannel2Value, controlChannel4Value, controlChannel5Value, controlChannel6Value, controlChannel7Value, controlChannel8Value, controlChannel9Value, controlChannel10Value, controlOilFlawValue, controlDirectionValue, liquidValue;
    /**
     * Only the speed and flow bars accept touch and send commands. Every other bar has a touch
     * listener that consumes all events, and only handler messages move it.
     */
    private SeekBar controlSpeedSeekBar, controlFlawSeekBar, controlOilFlawSeekBar, controlDirectionSeekBar, controlChannel2SeekBar, controlChannel4SeekBar, controlChannel5SeekBar, controlChannel6SeekBar, controlChannel7SeekBar, controlChannel8SeekBar, controlChannel9SeekBar, controlChannel10SeekBar;
    private SydTextView controlSpeedValue, controlFlawValue;
    private SydButton controlElectricButton, controlLedButton, controlStartButton, controlStopButton, controlPumpAddButton, controlPumpDecreaseButton, controlUpdateButton;
    private SydImageButton backButton;

    /**
     * Null until showUpdateDialog first runs, which is why message 14 checks it. Each new dialog
     * replaces it with a fresh bar starting at 0.
     */
    private SydNumberProgressBar uploadProgressBar;

    /**
     * Kept so that message 15 can dismiss the dialog when the upload reports a result.
     */
    private BaseDialog.Builder uploadDialog;

    /**
     * Layout inflated for this screen. Every id looked up in onPageInit must exist in it, or the
     * later setOnClickListener calls throw NullPointerException.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_status;
    }

    @Override
    protected void onPageInit(Bundle savedInstanceState) {
        // Stored before anything else so the handler and presenter built below can read it.
        this.context = this;
        // The no-argument Handler binds to the Looper of the thread running onPageInit, so
        // messages posted to it are handled on that thread.
        statusHandler = new StatusHandler();
        SydTextView mStatusTitle = findViewById(R.id.syd_status_title);

        speedValue = findViewById(R.id.syd_status_speed_value);
        courseValue = findViewById(R.id.syd_status_course_value);
        speedOneValue = findViewById(R.id.syd_status_speed_one_value);
        speedTwoValue = findViewById(R.id.syd_status_speed_two_value);
        temperatureOneValue = findViewById(R.id.syd_status_temperature_one_value);
        temperatureTwoValue = findViewById(R.id.syd_status_temperature_two_value);
        flowValue = findViewById(R.id.syd_status_flow_value);
        pressureValue = findViewById(R.id.syd_status_pressure_value);
        currentOneValue = findViewById(R.id.syd_status_current_one_value);
        currentTwoValue = findViewById(R.id.syd_status_current_two_value);
        voltageOneValue = findViewById(R.id.syd_status_voltage_value);
        voltageTwoValue = findViewById(R.id.syd_status_voltage_two_value);
        stateValue = findViewById(R.id.syd_status_state_value);
        controlElectricButton = findViewById(R.id.syd_status_control_electric);
        controlLedButton = findViewById(R.id.syd_status_control_led);
        controlStartButton = findViewById(R.id.syd_status_control_start);
        controlStopButton = findViewById(R.id.syd_status_control_stop);
        controlSpeedSeekBar = findViewById(R.id.syd_status_control_speed);
        controlFlawSeekBar = findViewById(R.id.syd_status_control_flaw);
        controlOilFlawSeekBar = findViewById(R.id.syd_status_control_oil_flaw);
        controlDirectionSeekBar = findViewById(R.id.syd_status_control_direction);
        controlSpeedValue = findViewById(R.id.syd_status_control_speed_value);
        controlFlawValue = findViewById(R.id.syd_status_control_flaw_value);

        liquidValue = findViewById(R.id.syd_status_liquid_value);
        controlOilFlawValue = findViewById(R.id.syd_status_control_oik_flaw_value);
        controlDirectionValue = findViewById(R.id.syd_status_control_direction_value);
        controlPumpAddButton = findViewById(R.id.syd_status_control_pump_add);
        controlPumpDecreaseButton = findViewById(R.id.syd_status_control_pump_decrease);
        controlUpdateButton = findViewById(R.id.syd_status_control_update);
        backButton = findViewById(R.id.syd_status_back);
        controlChannel2SeekBar = findViewById(R.id.syd_status_control_channel2);
        controlChannel4SeekBar = findViewById(R.id.syd_status_control_channel4);
        controlChannel5SeekBar = findViewById(R.id.syd_status_control_channel5);
        controlChannel6SeekBar = findViewById(R.id.syd_status_control_channel6);
        controlChannel7SeekBar = findViewById(R.id.syd_status_control_channel7);
        controlChannel8SeekBar = findViewById(R.id.syd_status_control_channel8);
        controlChannel9SeekBar = findViewById(R.id.syd_status_control_channel9);
        controlChannel10SeekBar = findViewById(R.id.syd_status_control_channel10);
        controlChannel2Value = findViewById(R.id.syd_status_control_channel2_value);
        controlChannel4Value = findViewById(R.id.syd_status_control_channel4_value);
        controlChannel5Value = findViewById(R.id.syd_status_control_channel5_value);
        controlChannel6Value = findViewById(R.id.syd_status_control_channel6_value);
        controlChannel7Value = findViewById(R.id.syd_status_control_channel7_value);
        controlChannel8Value = findViewById(R.id.syd_status_control_channel8_value);
        controlChannel9Value = findViewById(R.id.syd_status_control_channel9_value);
        controlChannel10Value = findViewById(R.id.syd_status_control_channel10_value);
        controlChannel5Get = findViewById(R.id.syd_status_control_channel5_get);
        controlChannel6Get = findViewById(R.id.syd_status_control_channel6_get);
        controlChannel7Get = findViewById(R.id.syd_status_control_channel7_get);
        controlChannel8Get = findViewById(R.id.syd_status_control_channel8_get);
        controlChannel9Get = findViewById(R.id.syd_status_control_channel9_get);
        controlChannel10Get = findViewById(R.id.syd_status_control_channel10_get);
        //注册点击事件
        controlElectricButton.setOnClickListener(this);
        controlLedButton.setOnClickListener(this);
        controlStartButton.setOnClickListener(this);
        controlStopButton.setOnClickListener(this);
        controlPumpAddButton.setOnClickListener(this);
        controlPumpDecreaseButton.setOnClickListener(this);
        controlUpdateButton.setOnClickListener(this);
        // The seek bars get no click listener here; their listeners are installed in onAfterInit.
        backButton.setOnClickListener(this);

        // 业务逻辑部分初始化
        presenter = new StatusServiceImpl(((SydStatusActivity) context), statusHandler);
        // The view is attached before start so that isViewAttached can pass; if attaching does not
        // take effect, start is skipped.
        presenter.attachView(this);
        if (presenter.isViewAttached()) {
            presenter.start();
        }
    }

    /**
     * Routes each button to a single presenter command by view id. Any id not listed falls to
     * default and does nothing.
     */
    @Override
    public void onClick(View v) {
        // Every presenter call is null-checked because presenter is only assigned in onPageInit.
        // The update button opens a confirmation dialog instead of calling the presenter directly.
        switch (v.getId()) {
            case R.id.syd_status_back: // 返回
                finish();
                break;
            case R.id.syd_status_control_electric: // 电控
                if (presenter != null) {
                    presenter.controlElectric();
                }
                break;
            case R.id.syd_status_control_led: // 灯控
                if (presenter != null) {
                    presenter.controlLed();
                }
                break;
            case R.id.syd_status_control_start:
                if (presenter != null) {
                    presenter.controlStart();
                }
                break;
            case R.id.syd_status_control_stop:
                if (presenter != null) {
                    presenter.controlStop();
                }
                break;
            case R.id.syd_status_control_pump_add:
                if (presenter != null) {
                    presenter.pumpAdd();
                }
                break;
            case R.id.syd_status_control_pump_decrease:
                if (presenter != null) {
                    presenter.pumpDecrease();
                }
                break;
            // Does not start the upload itself; the dialog's confirm button is what calls
            // presenter.startUpdate.
            case R.id.syd_status_control_update: // 升级
                showUpdateDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release runs after the superclass teardown, and only if onPageInit created a presenter.
        if (null != presenter) {
            presenter.release();
        }
    }

    /**
     * Must run after onPageInit, because it dereferences the seek bar fields that method assigns.
     * It installs all seek bar listeners and then notifies the presenter.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onAfterInit() {
        super.onAfterInit();
        controlSpeedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for user drags and for programmatic setProgress alike, so the label tracks
                // the thumb live without sending anything.
                controlSpeedValue.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The command goes out only on release, so one drag sends one setSpeed with the
                // final value rather than one per step. For example, dragging from 0 to 40 sends
                // only 40.
                controlSpeedValue.setText(String.valueOf(seekBar.getProgress()));
                int progress = seekBar.getProgress();
                if (presenter != null) {
                    presenter.setSpeed(progress);
                }
            }
        });

        controlFlawSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                controlFlawValue.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same release-only pattern as the speed bar, sending the final value to setFlow.
                controlFlawValue.setText(String.valueOf(seekBar.getProgress()));
                int progress = seekBar.getProgress();
                if (presenter != null) {
                    presenter.setFlow(progress);
                }
            }
        });
        // Returning true consumes every touch, so the user cannot move this bar. Its position
        // comes only from setProgress calls in messages 10 and 13.
        controlOilFlawSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Display-only like the oil bar; its direction value is set by messages 10 and 13.
        controlDirectionSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Channel bars 2 and 4 to 10 are display-only in the same way, and only message 13 moves
        // them.
        controlChannel2SeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        controlChannel4SeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        controlChannel5SeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        controlChannel6SeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        controlChannel7SeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        controlChannel8SeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        controlChannel9SeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        controlChannel10SeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Called last, so the presenter is notified only after every listener above has been
        // installed.
        if (null != presenter) {
            presenter.onViewsReady();
        }
    }

    @Override
    protected void onResumed() {
        super.onResumed();
        // Reapplied on each resume rather than once at init.
        StatusBarUtils.setStatusBarColor(this, R.color.syd_title_bar);
    }

    /**
     * Builds a new upload dialog on each call and replaces uploadProgressBar and uploadDialog, so
     * messages 14 and 15 always act on the latest dialog.
     */
    private void showUpdateDialog() {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_app_upload, null);
        TextView title = dialogView.findViewById(R.id.tv_app_upload);
        title.setText(context.getResources().getString(R.string.syd_device_update_title));
        uploadProgressBar = dialogView.findViewById(R.id.npb_progress_upload);
        SydButton btnSure = dialogView.findViewById(R.id.btn_app_upload);
        SydButton btnCancel = dialogView.findViewById(R.id.btn_app_upload_cancel);
        // Metrics of the default display size the dialog to half its width and half its height.
        // For example, a 1080 by 1920 pixel screen gives a 540 by 960 dialog.
        DisplayMetrics dm = new DisplayMetrics();
        ((SydStatusActivity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        uploadDialog = new BaseDialog.Builder(context);
        // Reset before showing so a new upload starts from an empty bar; message 14 then sets the
        // max and the progress.
        uploadProgressBar.setProgress(0);
        uploadDialog.setCustomView(dialogView);
        uploadDialog.setSize(dm.widthPixels / 2, dm.heightPixels / 2);
        uploadDialog.show();
        // Confirm disables both buttons and greys out cancel before starting, so the dialog can't
        // be cancelled and the upload can't be started twice. From then on, only message 15
        // dismisses it in this code.
        btnSure.setOnClickListener(v -> {
            btnCancel.setEnabled(false);
            btnCancel.setBackground(getResources().getDrawable(R.drawable.syd_common_ui_button_gray_pressed));
            btnSure.setEnabled(false);
            if (presenter != null) {
                presenter.startUpdate();
            }
        });
        // Cancel only closes the dialog; it sends nothing to the presenter.
        btnCancel.setOnClickListener(v -> uploadDialog.dismiss());
    }

    /**
     * Decodes presenter messages by msg.what. String payloads are space-separated numeric tokens:
     * token 0 is a leading field that some cases check as a tag, and tokens 1 and 2 carry values.
     * Bean payloads are read through getters. A non-numeric token makes Integer.valueOf or
     * Float.valueOf throw NumberFormatException out of handleMessage.
     */
    @SuppressLint("HandlerLeak")
    private class StatusHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Most cases wrap view writes in runOnUiThread, which runs the block at once when
            // already on the UI thread and posts it otherwise. Cases 14 and 15 write to views
            // directly, so they rely on this handler's thread being the UI thread.
            switch (msg.what) {
                // 连接成功
                case 1000:
                    AppUtils.showToast(context.getResources().getString(R.string.syd_status_connect_success));
                    break;
                // 连接失败
                case -1:
                    AppUtils.showToast(context.getResources().getString(R.string.syd_status_connect_error));
                    break;
                case 6:
                    // The payload needs at least three tokens, and token 0 is not checked. Tokens
                    // 1 and 2 are raw values in hundredths of a volt: "x 1250 1180" shows 12.5 V
                    // and 11.8 V.
                    String mStatusVoltageValue = (String) msg.obj;
                    Logger.d("SydStatusActivity", "mStatusVoltageValue" + mStatusVoltageValue);
                    // 使用空格进行分割
                    String[] mStatusVoltageValueList = mStatusVoltageValue.split(" ");
                    // Dividing the float by the int 100 keeps the fraction; the outer
                    // Float.valueOf only boxes the result again.
                    float mStatusVoltageOneValue = Float.valueOf(Float.valueOf(mStatusVoltageValueList[1]) / 100);
                    float mStatusVoltageTwoValue = Float.valueOf(Float.valueOf(mStatusVoltageValueList[2]) / 100);
                    ((SydStatusActivity) context).runOnUiThread(() -> {
                        voltageOneValue.setText(String.valueOf(mStatusVoltageOneValue) + "  V");
                        voltageTwoValue.setText(String.valueOf(mStatusVoltageTwoValue) + "  V");
                    });
                    break;
                case 8:
                    String mStatusTemperatureValue = (String) msg.obj;
                    String[] mStatusTemperatureValueList = mStatusTemperatureValue.split(" ");
                    // Only tag 7 updates the temperatures; any other first token is ignored.
                    // Tokens 1 and 2 are shown as whole degrees, so "7 45 52" shows 45 ℃ and 52 ℃.
                    if (mStatusTemperatureValueList != null && mStatusTemperatureValueList.length > 0 && Integer.valueOf(mStatusTemperatureValueList[0]) == 7) {
                        ((SydStatusActivity) context).runOnUiThread(() -> {
                            temperatureOneValue.setText(Integer.valueOf(mStatusTemperatureValueList[1]) + "  ℃");
                            temperatureTwoValue.setText(Integer.valueOf(mStatusTemperatureValueList[2]) + "  ℃");
                        });


                    }
                    break;
                case 4:
                    String mStatusSpeedValue = (String) msg.obj;
                    String[] mStatusSpeedValueList = mStatusSpeedValue.split(" ");
                    // Tag 3 marks a speed frame. Tokens 1 and 2 are the two RPM readings, and
                    // UnitFormatter.formatSpan takes both to produce the M/S figure shown in
                    // speedValue.
                    if (mStatusSpeedValueList != null && mStatusSpeedValueList.length > 0 && Integer.valueOf(mStatusSpeedValueList[0]) == 3) {
                        String mStatusAverageSpeedValue = UnitFormatter.formatSpan(Integer.valueOf(mStatusSpeedValueList[1]), Integer.valueOf(mStatusSpeedValueList[2]));
                        ((SydStatusActivity) context).runOnUiThread(() -> {
                            speedOneValue.setText(Integer.valueOf(mStatusSpeedValueList[1]) + "  RPM");
                            speedTwoValue.setText(Integer.valueOf(mStatusSpeedValueList[2]) + "  RPM");
                            speedValue.setText(mStatusAverageSpeedValue + "  M/S");
                        });

                    }
                    break;
                case 5:
                    String mStatusCurrentValue = (String) msg.obj;
                    String[] mStatusCurrentValueList = mStatusCurrentValue.split(" ");
                    // Tag 4 marks a current frame. Tokens 1 and 2 go to the two current labels as
                    // integers, so "4 3 5" shows 3 A and 5 A.
                    if (mStatusCurrentValueList != null && mStatusCurrentValueList.length > 0 && Integer.valueOf(mStatusCurrentValueList[0]) == 4) {
                        ((SydStatusActivity) context).runOnUiThread(() -> {
                            currentOneValue.setText(Integer.valueOf(mStatusCurrentValueList[1]) + "  A");
                            currentTwoValue.setText(Integer.valueOf(mStatusCurrentValueList[2]) + "  A");

                        });
                    }
                    break;
                case 0:
                    // Course arrives as an int in arg1, not in obj. Case 1 is the float variant
                    // for the same label.
                    int courseInt = msg.arg1;
                    ((SydStatusActivity) context).runOnUiThread(() -> courseValue.setText(String.valueOf(courseInt)));
                    break;

                case 1:
                    // obj must be a Float here; any other type throws ClassCastException at the
                    // cast.
                    float courseFloat = (Float) msg.obj;
                    ((SydStatusActivity) context).runOnUiThread(() -> courseValue.setText(String.valueOf(courseFloat)));
                    break;

                case 3:
                    // Pressure is parsed as an integer string, so a decimal value such as "1.5"
                    // throws NumberFormatException.
                    int mStatusPressureValue = Integer.valueOf((String) msg.obj);
                    ((SydStatusActivity) context).runOnUiThread(() -> pressureValue.setText(String.valueOf(mStatusPressureValue) + "  Mpa"));
                    break;

                case 2:
                    // Flow arrives as a float string and is formatted by
                    // UnitFormatter.formatPerMinute before the L/min unit is added.
                    String flowPerMinute = UnitFormatter.formatPerMinute(Float.valueOf((String) msg.obj));
                    ((SydStatusActivity) context).runOnUiThread(() -> flowValue.setText(flowPerMinute + "  L/min"));
                    break;

                case 7:
                    String[] stateList = ((String) msg.obj).split(" ");
                    // Token 1 is the state code, mapped through SydDeviceState.valueOf. Token 2 is
                    // a detail number shown in parentheses after the text.
                    int stateCode = Integer.valueOf(stateList[1]);
                    ((SydStatusActivity) context).runOnUiThread(() -> {
                        String error = "";
                        switch (SydDeviceState.valueOf(stateCode)) {
                            case NORMAL:
                                // Under NORMAL, a positive token 2 still selects the undervoltage
                                // text: a NORMAL code with token 2 of 3 shows that text followed
                                // by "(3)". Any state without a case here leaves the text empty,
                                // so only "(n)" appears.
                                if (Integer.valueOf(stateList[2]) > 0) {
                                    error = context.getResources().getString(R.string.syd_video_error_undervoltage);
                                } else {
                                    error = context.getResources().getString(R.string.syd_video_error_normal);
                                }
                                break;
                            case OVERVOLTAGE:
                                error = context.getResources().getString(R.string.syd_video_error_overvoltage);
                                break;
                            case UNDERVOLTAGE:
                                error = context.getResources().getString(R.string.syd_video_error_undervoltage);
                                break;
                            case OTHER_ERROR:
                                error = context.getResources().getString(R.string.syd_video_error_other);
                                break;
                            case SHORT:
                                error = context.getResources().getString(R.string.syd_video_error_short);
                                break;
                            case HOT:
                                error = context.getResources().getString(R.string.syd_video_error_hot);
                                break;
                        }
                        stateValue.setText(error+"("+Integer.valueOf(stateList[2])+")");
                    });
                    break;
                case 9:
                    // Liquid arrives as a float string; UnitFormatter.formatScaledValue formats it
                    // before the L unit is appended.
                    String valueText = UnitFormatter.formatScaledValue(Float.valueOf((String) msg.obj));
                    ((SydStatusActivity) context).runOnUiThread(() -> liquidValue.setText(valueText + "  L"));
                    break;
                case 10:
                    String[] updateDataList = ((String) msg.obj).split(" ");
                    // Token 1 is flowback and token 2 is direction, and token 0 is not checked.
                    // Each value is written both as label text and as the position of its
                    // read-only seek bar.
                    int isFlowback = Integer.valueOf(updateDataList[1]);
                    int direction = Integer.valueOf(updateDataList[2]);
                    ((SydStatusActivity) context).runOnUiThread(() -> {
                        controlOilFlawValue.setText(String.valueOf(isFlowback));
                        controlDirectionValue.setText(String.valueOf(direction));
                        controlOilFlawSeekBar.setProgress(isFlowback);
                        controlDirectionSeekBar.setProgress(direction);
                    });
                    break;
                case 11:
                    // One engine bean carries speeds, currents, the error code and temperatures
                    // together. It covers what cases 4, 5, 7 and 8 update separately from strings.
                    DeviceEngineStatusBean deviceEngineStatusBean = (DeviceEngineStatusBean) msg.obj;
                    ((SydStatusActivity) context).runOnUiThread(() -> {
                        String mStatusAverageSpeed = UnitFormatter.formatSpan(deviceEngineStatusBean.getSpeedOne(), deviceEngineStatusBean.getSpeedTwo());
                        String errorValue = "";
                        // Same state-to-text mapping as case 7, but the number in parentheses is
                        // the error code itself, and the NORMAL branch tests that code rather than
                        // a separate detail field.
                        switch (SydDeviceState.valueOf(deviceEngineStatusBean.getErrorCode())) {
                            case NORMAL:
                                if (Integer.valueOf(deviceEngineStatusBean.getErrorCode()) > 0) {
                                    errorValue = context.getResources().getString(R.string.syd_video_error_undervoltage);
                                } else {
                                    errorValue = context.getResources().getString(R.string.syd_video_error_normal);
                                }
                                break;
                            case OVERVOLTAGE:
                                errorValue = context.getResources().getString(R.string.syd_video_error_overvoltage);
                                break;
                            case UNDERVOLTAGE:
                                errorValue = context.getResources().getString(R.string.syd_video_error_undervoltage);
                                break;
                            case OTHER_ERROR:
                                errorValue = context.getResources().getString(R.string.syd_video_error_other);
                                break;
                            case SHORT:
                                errorValue = context.getResources().getString(R.string.syd_video_error_short);
                                break;
                            case HOT:
                                errorValue = context.getResources().getString(R.string.syd_video_error_hot);
                                break;
                        }
                        currentOneValue.setText(deviceEngineStatusBean.getCurrentOne() + "  A");
                        currentTwoValue.setText(deviceEngineStatusBean.getCurrentTwo() + "  A");
                        stateValue.setText(errorValue+"("+Integer.valueOf(deviceEngineStatusBean.getErrorCode())+")");
                        speedOneValue.setText(deviceEngineStatusBean.getSpeedOne() + "  RPM");
                        speedTwoValue.setText(deviceEngineStatusBean.getSpeedTwo() + "  RPM");
                        speedValue.setText(mStatusAverageSpeed + "  M/S");
                        temperatureOneValue.setText(deviceEngineStatusBean.getDeviceTemperatureOne() + "  ℃");
                        temperatureTwoValue.setText(deviceEngineStatusBean.getDeviceTemperatureTwo() + "  ℃");
                    });
                    break;

                // 刷新任务数据
                case 12:
                    DeviceMissionStatusBean missionStatusBean = (DeviceMissionStatusBean) msg.obj;
                    // Bean voltages use the same hundredths scale as case 6, so a raw 1250 shows
                    // as 12.5 V.
                    float mStatusVoltageOne = Float.valueOf(Float.valueOf(missionStatusBean.getSysVoltageValue()) / 100);
                    float mStatusVoltageTwo = Float.valueOf(Float.valueOf(missionStatusBean.getMissionVoltageValue()) / 100);
                    String mTitle = context.getResources().getString(R.string.syd_status_title) + " (" + missionStatusBean.getMissionSn() + ")";
                    ((SydStatusActivity) context).runOnUiThread(() -> {
                        // 格式化数据
                        String flowValueIn = UnitFormatter.formatPerMinute((float) missionStatusBean.getFlowValue());
                        flowValue.setText(flowValueIn + "  L/min");
                        liquidValue.setText(missionStatusBean.getLiquidValue() + "  L");
                        voltageOneValue.setText(String.valueOf(mStatusVoltageOne) + "  V");
                        voltageTwoValue.setText(String.valueOf(mStatusVoltageTwo) + "  V");
                    });
                    break;
                case 14:
                    UploadProgressBean engineFlashProgressBean = (UploadProgressBean) msg.obj;
                    // Progress is relative: max becomes the bean's sum and progress its recent
                    // count, so a sum of 200 with 50 received draws a quarter-full bar. The
                    // message is ignored if no dialog has been opened yet.
                    if (engineFlashProgressBean != null && uploadProgressBar != null) {
                        uploadProgressBar.setMax(engineFlashProgressBean.getSum());
                        uploadProgressBar.setProgress(engineFlashProgressBean.getRecentData());
                    }

                    break;
                case 15:
                    UploadReportBean engineFlashProgressReportBean = (UploadReportBean) msg.obj;
                    // The dialog is closed for every report, whatever its status.
                    if (uploadDialog != null) {

                        uploadDialog.dismiss();
                    }
                    // Only the success, timeout and flash-error statuses produce a toast. Any
                    // other status leaves noticeMessage empty, and TextUtils.isEmpty suppresses
                    // the toast.
                    int status = engineFlashProgressReportBean.getStatus();
                    String noticeMessage = "";
                    if (status == engineFlashProgressReportBean.CODE_SUCCESS) {
                        noticeMessage = context.getResources().getString(R.string.success_update);
                    }
                    if (status == engineFlashProgressReportBean.CODE_TIMEOUT) {
                        noticeMessage = context.getResources().getString(R.string.http_exception_connect_timeout);
                    }
                    if (status == engineFlashProgressReportBean.CODE_FLASH_ERROR) {
                        noticeMessage = context.getResources().getString(R.string.file_flash_error);
                    }
                    if (!TextUtils.isEmpty(noticeMessage)) {
                        AppUtils.showToast(noticeMessage);
                    }
                    break;
                case 16:
                    // Free-text message from the presenter, shown as a toast.
                    String showMessageForUpdate = (String) msg.obj;
                    ((SydStatusActivity) context).runOnUiThread(() -> AppUtils.showToast(showMessageForUpdate));
                    break;
                case 17:
                    // Each channel label shows the channel name plus the mode name that
                    // DeveloperModeText.getDeveloperModeName resolves for that channel's value.
                    DeviceChannelAckBean deviceChannelAckBean = (DeviceChannelAckBean) msg.obj;
                    ((SydStatusActivity) context).runOnUiThread(() -> {
                        controlChannel5Get.setText("channel5" + "(" + DeveloperModeText.getDeveloperModeName(context, deviceChannelAckBean.getChannel5()) + ")");
                        controlChannel6Get.setText("channel6" + "(" + DeveloperModeText.getDeveloperModeName(context, deviceChannelAckBean.getChannel6()) + ")");
                        controlChannel7Get.setText("channel7" + "(" + DeveloperModeText.getDeveloperModeName(context, deviceChannelAckBean.getChannel7()) + ")");
                        controlChannel8Get.setText("channel8" + "(" + DeveloperModeText.getDeveloperModeName(context, deviceChannelAckBean.getChannel8()) + ")");
                        controlChannel9Get.setText("channel9" + "(" + DeveloperModeText.getDeveloperModeName(context, deviceChannelAckBean.getChannel9()) + ")");
                        controlChannel10Get.setText("channel10" + "(" + DeveloperModeText.getDeveloperModeName(context, deviceChannelAckBean.getChannel10()) + ")");

                    });
                    break;

                case 13:
                    // Remote-control frame, and the only message that moves the channel 2 and 4 to
                    // 10 bars. Each bar and its value label get the same number. setProgress
                    // clamps values outside the bar's range, but the label still shows the raw
                    // number.
                    DeviceRCBean rcData = (DeviceRCBean) msg.obj;
                    ((SydStatusActivity) context).runOnUiThread(() -> {
                        controlOilFlawSeekBar.setProgress(rcData.getThrottleValue());
                        controlOilFlawValue.setText(String.valueOf(rcData.getThrottleValue()));
                        controlDirectionSeekBar.setProgress(rcData.getDirectionValue());
                        controlDirectionValue.setText(String.valueOf(rcData.getDirectionValue()));
                        controlChannel2SeekBar.setProgress(rcData.getChannel2());
                        controlChannel2Value.setText(String.valueOf(rcData.getChannel2()));
                        controlChannel4SeekBar.setProgress(rcData.getChannel4());
                        controlChannel4Value.setText(String.valueOf(rcData.getChannel4()));
                        controlChannel5SeekBar.setProgress(rcData.getChannel5());
                        controlChannel5Value.setText(String.valueOf(rcData.getChannel5()));
                        controlChannel6SeekBar.setProgress(rcData.getChannel6());
                        controlChannel6Value.setText(String.valueOf(rcData.getChannel6()));
                        controlChannel7SeekBar.setProgress(rcData.getChannel7());
                        controlChannel7Value.setText(String.valueOf(rcData.getChannel7()));
                        controlChannel8SeekBar.setProgress(rcData.getChannel8());
                        controlChannel8Value.setText(String.valueOf(rcData.getChannel8()));
                        controlChannel9SeekBar.setProgress(rcData.getChannel9());
                        controlChannel9Value.setText(String.valueOf(rcData.getChannel9()));
                        controlChannel10SeekBar.setProgress(rcData.getChannel10());
                        controlChannel10Value.setText(String.valueOf(rcData.getChannel10()));
                    });
                    break;
                // Unknown message codes are ignored.
                default:
                    break;
            }
        }
    }

}
