/*
 * Shows a live status panel for a connected device and passes the user's controls to a
 * StatusDialogPresenter. initView binds the views, creates a StatusHandler and gives it to a new
 * presenter. The presenter then reports telemetry as Messages, and each Message's what code picks
 * the labels to update. Most cases parse the payload on the handler's thread and post the text
 * changes through the activity's runOnUiThread. Buttons and two seek bars call presenter methods,
 * while two other seek bars only mirror remote control values. The update button builds a dialog
 * whose progress bar and closing are driven by handler cases 14 and 15.
 */
package com.caldarel.uav.ui.map.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caldarel.provider.javastruct.DeviceEngineStatusBean;
import com.caldarel.provider.javastruct.DeviceMissionStatusBean;
import com.caldarel.provider.javastruct.DeviceRCBean;
import com.caldarel.provider.javastruct.UploadProgressBean;
import com.caldarel.provider.javastruct.UploadReportBean;
import com.caldarel.uav.R;
import com.caldarel.uav.callback.TaskDialogView;
import com.caldarel.uav.developer.StatusDialogPresenter;
import com.caldarel.uav.support.AppUtils;
import com.caldarel.uav.support.UnitFormatter;
import com.caldarel.uav.ui.map.bean.SydDeviceState;
import com.caldarel.uav.ui.map.ui.SydMapActivity;
import com.caldarel.uav.ui.status.SydStatusActivity;
import com.caldarel.ui.SydButton;
import com.caldarel.ui.SydTextView;
import com.caldarel.ui.MvpLinearLayout;
import com.caldarel.ui.dialog.BaseDialog;
import com.caldarel.ui.widget.SydNumberProgressBar;
import util.Logger;

/**
 * The stored context is cast to SydMapActivity throughout, so this view must live inside that
 * activity or the casts throw ClassCastException.
 */
public class SydTaskDialog extends MvpLinearLayout<StatusDialogPresenter> implements
		View.OnClickListener, TaskDialogView {

	private SydTextView speedValue;
	private SydTextView courseValue;
	private SydTextView flowValue;
	private SydTextView speedOneValue;
	private SydTextView speedTwoValue;
	private SydTextView temperatureOneValue;
	private SydTextView temperatureTwoValue;
	private SydTextView pressureValue;
	private SydTextView voltageValue;
	private SydTextView voltageTwoValue;
	private SydTextView stateValue;
	private SydTextView currentOneValue;
	private SydTextView currentTwoValue;
	private SydTextView liquidValue;// 药液容量
	private SydTextView titleText;// 标题

	/**
	 * Labels echoing the two user seek bars, updated live while the user drags.
	 */
	private SydTextView speedControlValue;
	private SydTextView flawControlValue;

	/**
	 * Labels for the remote control throttle and direction, written only by handler cases 10 and
	 * 13.
	 */
	private SydTextView oilFlawControlValue;
	private SydTextView directionControlValue;

	private SydButton btnElectric;
	private SydButton btnLed;
	private SydButton btnStart;// 开始任务
	private SydButton btnStop;// 停止任务
	private SydButton btnPumpAdd;
	private SydButton btnPumpDecrease;
	private SydButton btnUpdate;
	private SydButton btnMore;
	/**
	 * seekSpeed and seekFlaw send their values to the presenter, while seekOilFlaw and
	 * seekDirection only display incoming values.
	 */
	private SeekBar seekSpeed;
	private SeekBar seekFlaw;
	private SeekBar seekOilFlaw;// 平台油门
	private SeekBar seekDirection;
	private BaseDialog.Builder uploadDialog;
	private SydNumberProgressBar uploadProgressBar;

	/**
	 * Built with the no-argument Handler constructor, so it is tied to the Looper of the thread
	 * that runs initView; the presenter posts its status messages here.
	 */
	private StatusHandler statusHandler;

	public SydTaskDialog(Context context) {
		super(context);
	}

	@Override
	protected int getViewLayoutId() {
		return R.layout.view_task_dialog;
	}

	public void reset() {

	}

	/**
	 * Decodes messages by their what code. String payloads are split on single spaces, with the
	 * values in the second and third tokens; some cases also check a tag in the first token. For
	 * example, case 4 accepts "3 1200 1300" and shows 1200 RPM and 1300 RPM. A token that isn't an
	 * integer makes Integer.valueOf throw NumberFormatException out of handleMessage.
	 */
	@SuppressLint("HandlerLeak")
	private class StatusHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: // course as float
				// The course arrives as a boxed Float in obj here, while case 0 carries it as an
				// int in arg1; both are shown as plain text with no unit.
				final float floatCourse = (Float) msg.obj;
				((SydMapActivity) context).runOnUiThread(new Runnable() {
					public void run() {
						courseValue.setText(String.valueOf(floatCourse));
					}
				});
				break;
			case 0: // course as int in arg1
				final int course = msg.arg1;
				((SydMapActivity) context).runOnUiThread(new Runnable() {
					public void run() {
						courseValue.setText(String.valueOf(course));
					}
				});
				break;
			case 2: // flow
				// The string is parsed to a float and passed to formatPerMinute, and then L/min is
				// added. Case 12 fills the same label from the mission status bean.
				float value = Float.valueOf((String) msg.obj);
				final String flow = UnitFormatter.formatPerMinute(value);
				((SydMapActivity) context).runOnUiThread(new Runnable() {
					public void run() {
						flowValue.setText(flow + "  L/min");
					}
				});
				break;
			case 3: // pressure
				// The payload must be an integer string; a decimal such as "1.5" makes
				// Integer.valueOf throw. This local shadows the field of the same name, so the
				// runnable reaches the view through SydTaskDialog.this.
				final int pressureValue = Integer.valueOf((String) msg.obj);
				((SydMapActivity) context).runOnUiThread(new Runnable() {
					public void run() {
						SydTaskDialog.this.pressureValue
								.setText(pressureValue + "  Mpa");
					}
				});
				break;
			case 4: // motor speeds
				String speedValues = (String) msg.obj;
				final String[] speedValueArray = speedValues.split(" ");
				// Messages whose first token isn't 3 are dropped with nothing shown. When the tag
				// matches, tokens 1 and 2 are read, so the string needs at least three tokens.
				if (speedValueArray != null && speedValueArray.length > 0
						&& Integer.valueOf(speedValueArray[0]) == 3) {
					// formatSpan gets both motor speeds and its result is shown in M/S, the same
					// path case 11 takes with the bean's speeds.
					final String totalSpeedValue = UnitFormatter.formatSpan(
							Integer.valueOf(speedValueArray[1]),
							Integer.valueOf(speedValueArray[2]));
					((SydMapActivity) context).runOnUiThread(new Runnable() {
						public void run() {
							speedOneValue.setText(Integer.valueOf(speedValueArray[1]) + "  RPM");
							speedTwoValue.setText(Integer.valueOf(speedValueArray[2]) + "  RPM");
							speedValue.setText(totalSpeedValue + "  M/S");
						}
					});
				}
				break;
			case 8: // engine temperatures
				String temperatureValues = (String) msg.obj;
				final String[] temperatureValuesArray = temperatureValues
						.split(" ");
				// Tag 7 is required here, and tokens 1 and 2 are the two temperatures, shown with
				// the degree Celsius sign.
				if (temperatureValuesArray != null
						&& temperatureValuesArray.length > 0
						&& Integer.valueOf(temperatureValuesArray[0]) == 7) {
					((SydMapActivity) context).runOnUiThread(new Runnable() {
						public void run() {
							temperatureOneValue
									.setText(Integer.valueOf(temperatureValuesArray[1])
											+ "  \u2103");
							temperatureTwoValue
									.setText(Integer.valueOf(temperatureValuesArray[2])
											+ "  \u2103");
						}
					});
				}
				break;
			case 5: // electric currents
				String currentValue = (String) msg.obj;
				final String[] currentValueArray = currentValue.split(" ");
				// Tag 4 is required here, and tokens 1 and 2 are the two currents, shown in
				// amperes.
				if (currentValueArray != null && currentValueArray.length > 0
						&& Integer.valueOf(currentValueArray[0]) == 4) {
					((SydMapActivity) context).runOnUiThread(new Runnable() {
						public void run() {
							currentOneValue.setText(Integer.valueOf(currentValueArray[1])
									+ "  A");
							currentTwoValue.setText(Integer.valueOf(currentValueArray[2])
									+ "  A");
						}
					});
				}
				break;
			case 7: // engine error state
				String errorValues = (String) msg.obj;
				final String[] errorValueArray = errorValues.split(" ");
				// Token 1 selects the SydDeviceState and token 2 is shown in parentheses after the
				// message. No tag is checked here, so the first token is ignored.
				int stateCode = Integer.valueOf(errorValueArray[1]);
				((SydMapActivity) context).runOnUiThread(new Runnable() {
					public void run() {
						SydDeviceState state = SydDeviceState.valueOf(stateCode);
						String showMsg = "";
						switch (state) {
						case NORMAL:
							// Under NORMAL, a positive token 2 still shows the undervoltage text.
							// With token 2 equal to 5 the label reads that text followed by (5);
							// with 0 it reads the normal text followed by (0).
							int stateValue = Integer.valueOf(errorValueArray[2]);
							if (stateValue > 0) {
								showMsg = context
										.getResources()
										.getString(
												R.string.syd_video_error_undervoltage);
							} else {
								showMsg = context
										.getResources()
										.getString(
												R.string.syd_video_error_normal);
							}

							break;
						case HOT:
							showMsg = context.getResources().getString(
									R.string.syd_video_error_hot);
							break;
						case OVERVOLTAGE:
							showMsg = context.getResources().getString(
									R.string.syd_video_error_overvoltage);
							break;
						case UNDERVOLTAGE:
							showMsg = context.getResources().getString(
									R.string.syd_video_error_undervoltage);
							break;
						case SHORT:
							showMsg = context.getResources().getString(
									R.string.syd_video_error_short);
							break;
						case OTHER_ERROR:
							showMsg = context.getResources().getString(
									R.string.syd_video_error_other);
							break;
						}
						stateValue.setText(showMsg + "(" + Integer.valueOf(errorValueArray[2])
								+ ")");
					}
				});

				break;
			case 6: // voltages
				String voltageValue = (String) msg.obj;
				Logger.d("SydTaskDialog", "mStatusVoltageValue" + voltageValue);
				// Tokens 1 and 2 hold hundredths of a volt, so "6 1234 2345" gives 12.34 V and
				// 23.45 V. Unlike cases 4, 5 and 8, no tag is checked.
				final String[] voltageValueArray = voltageValue.split(" ");
				// 将获取到两位小数的数据
				final float voltageOne = Float
						.valueOf(voltageValueArray[1]) / 100;
				final float voltageTwo = Float
						.valueOf(voltageValueArray[2]) / 100;
				((SydMapActivity) context).runOnUiThread(new Runnable() {
					public void run() {
						SydTaskDialog.this.voltageValue.setText(String
								.valueOf(voltageOne) + "  V");
						voltageTwoValue.setText(String.valueOf(voltageTwo)
								+ "  V");
					}
				});
				break;
			case 11: // full engine status
				DeviceEngineStatusBean bean = (DeviceEngineStatusBean) msg.obj;
				// A null bean ends handling with nothing shown.
				if (bean == null)
					return;
				final String totalSpeedValue = UnitFormatter.formatSpan(
						bean.getSpeedOne(), bean.getSpeedTwo());
				final String errorContent;
				// The same state-to-text mapping as case 7 runs here on the handler's thread. The
				// number shown in parentheses is the bean's error code.
				int stateError = bean.getErrorCode();
				SydDeviceState state = SydDeviceState.valueOf(stateError);
				String errorMsg = "";
				switch (state) {
				case NORMAL:
					int stateValue = bean.getErrorCode();
					if (stateValue > 0) {
						errorMsg = context
								.getResources()
								.getString(
										R.string.syd_video_error_undervoltage);
					} else {
						errorMsg = context.getResources().getString(
								R.string.syd_video_error_normal);
					}
					break;
				case HOT:
					errorMsg = context.getResources().getString(
							R.string.syd_video_error_hot);
					break;
				case OVERVOLTAGE:
					errorMsg = context.getResources().getString(
							R.string.syd_video_error_overvoltage);
					break;
				case UNDERVOLTAGE:
					errorMsg = context.getResources().getString(
							R.string.syd_video_error_undervoltage);
					break;
				case SHORT:
					errorMsg = context.getResources().getString(
							R.string.syd_video_error_short);
					break;
				case OTHER_ERROR:
					errorMsg = context.getResources().getString(
							R.string.syd_video_error_other);
					break;
				}
				errorContent = errorMsg;

				// The readings are copied into final arrays that the runnable reads later. This
				// single message refreshes currents, state, speeds and temperatures together.
				final String[] currentValueArrayS = new String[2];
				currentValueArrayS[0] = String.valueOf(bean.getCurrentOne());
				currentValueArrayS[1] = String.valueOf(bean.getCurrentTwo());

				final String[] speedValueArrayS = new String[2];
				speedValueArrayS[0] = String.valueOf(bean.getSpeedOne());
				speedValueArrayS[1] = String.valueOf(bean.getSpeedTwo());

				final String[] temperatureValuesArrayS = new String[2];
				temperatureValuesArrayS[0] = String.valueOf(bean
						.getDeviceTemperatureOne());
				temperatureValuesArrayS[1] = String.valueOf(bean
						.getDeviceTemperatureTwo());
				((SydMapActivity) context).runOnUiThread(new Runnable() {
					public void run() {
						currentOneValue.setText(currentValueArrayS[0] + "  A");
						currentTwoValue.setText(currentValueArrayS[1] + "  A");
						stateValue
								.setText(errorContent + "(" + bean.getErrorCode() + ")");
						speedOneValue.setText(speedValueArrayS[0] + "  RPM");
						speedTwoValue.setText(speedValueArrayS[1] + "  RPM");
						speedValue.setText(totalSpeedValue + "  M/S");
						temperatureOneValue
								.setText(temperatureValuesArrayS[0] + "  \u2103");
						temperatureTwoValue
								.setText(temperatureValuesArrayS[1] + "  \u2103");
					}
				});
				break;
			case 9: // remaining liquid
				// formatScaledValue shapes the parsed figure before the L suffix is added; case 12
				// writes the same label straight from getLiquidValue without this formatting.
				float valueMedicine = Float.valueOf((String) msg.obj);
				final String mlValue = UnitFormatter
						.formatScaledValue(valueMedicine);
				((SydMapActivity) context).runOnUiThread(new Runnable() {
					public void run() {
						liquidValue.setText(mlValue + "  L");
					}
				});
				break;
			case 10: // remote control values as text
				String rcValue = (String) msg.obj;
				final String[] rcValueArray = rcValue.split(" ");
				// Token 1 is the throttle and token 2 the direction. Each sets a label and moves
				// the matching display-only seek bar.
				int throttleValue = Integer.valueOf(rcValueArray[1]);
				final int directionValue = Integer.valueOf(rcValueArray[2]);
				((SydMapActivity) context).runOnUiThread(new Runnable() {
					public void run() {
						oilFlawControlValue.setText(String
								.valueOf(throttleValue));
						directionControlValue.setText(String
								.valueOf(directionValue));
						seekOilFlaw.setProgress(throttleValue);
						seekDirection.setProgress(directionValue);
					}
				});
				break;
			case 13: // remote control values as bean
				// Same effect as case 10, but the throttle and direction come from a DeviceRCBean
				// instead of a string.
				final DeviceRCBean deviceRCBean = (DeviceRCBean) msg.obj;
				((SydMapActivity) context).runOnUiThread(new Runnable() {
					public void run() {
						seekOilFlaw.setProgress(deviceRCBean.getThrottleValue());
						oilFlawControlValue.setText(String
								.valueOf(deviceRCBean.getThrottleValue()));
						seekDirection.setProgress(deviceRCBean
								.getDirectionValue());
						directionControlValue.setText(String
								.valueOf(deviceRCBean.getDirectionValue()));
					}
				});
				break;
			case 1000: // connected
				// Cases 1000, -1, 14 and 15 act directly on the handler's thread instead of going
				// through runOnUiThread.
				AppUtils.showToast(context.getResources().getString(
						R.string.syd_status_connect_success));
				break;
			case -1: // connection failed
				AppUtils.showToast(context.getResources().getString(
						R.string.syd_status_connect_error));
				break;
			case 14: // upgrade progress
				UploadProgressBean progressBean = (UploadProgressBean) msg.obj;
				// Nothing is drawn until showUploadDialog has created the bar, and a null bean is
				// ignored. getSum sets the maximum and getRecentData the position, so 50 of 200
				// fills a quarter of the bar.
				if (progressBean == null || uploadProgressBar == null) {
					return;
				}
				uploadProgressBar.setMax(progressBean.getSum());
				uploadProgressBar.setProgress(progressBean.getRecentData());
				break;
			case 15: // upgrade result
				UploadReportBean uploadReportBean = (UploadReportBean) msg.obj;
				// The dialog is cancelled on any report, before the status is read, so a failed
				// upload also closes it.
				if (uploadDialog != null){
					uploadDialog.cancel();
				}
				int downloadStatus = uploadReportBean.getStatus();
				String message = "";
				if (downloadStatus == uploadReportBean.CODE_SUCCESS) {
					message = context.getResources().getString(
							R.string.success_update);
				}
				if (downloadStatus == uploadReportBean.CODE_TIMEOUT) {
					message = context.getResources().getString(
							R.string.http_exception_connect_timeout);
				}
				if (downloadStatus == uploadReportBean.CODE_FLASH_ERROR) {
					message = context.getResources().getString(
							R.string.file_flash_error);
				}
				// A status that matches none of the three codes leaves the message empty, so no
				// toast appears.
				if (!TextUtils.isEmpty(message)) {
					AppUtils.showToast(message);
				}
				break;
			case 16: // toast text
				final String tempToast = (String) msg.obj;
				((SydMapActivity) context).runOnUiThread(new Runnable() {
					public void run() {
						AppUtils.showToast(tempToast);
					}
				});
				break;
			case 12: // mission status
				final DeviceMissionStatusBean statusBean = (DeviceMissionStatusBean) msg.obj;
				// Both voltages arrive as strings in hundredths of a volt and are divided by 100,
				// as in case 6. The mission serial number is added to the title in parentheses.
				float sysValue = Float.valueOf(statusBean.getSysVoltageValue());
				float missionValue = Float.valueOf(statusBean.getMissionVoltageValue());
				final float sysVoltageValue = sysValue/100;
				final float missionVoltageValue = missionValue/100;
				final String title = context.getResources().getString(
						R.string.syd_status_title)
						+ " (" + statusBean.getMissionSn() + ")";
				((SydMapActivity) context).runOnUiThread(new Runnable() {
					public void run() {
						// Flow is formatted inside the runnable here, while case 2 formats it
						// before posting.
						String value = UnitFormatter.formatPerMinute((float) statusBean.getFlowValue());
						flowValue.setText(value + "  L/min");
						liquidValue.setText(statusBean.getLiquidValue() + "  L");
						SydTaskDialog.this.voltageValue.setText(String
								.valueOf(sysVoltageValue) + "  V");
						voltageTwoValue.setText(String
								.valueOf(missionVoltageValue) + "  V");
						titleText.setText(title);
					}
				});

				break;
			}
		}
	}

	/**
	 * The order matters here. The context is stored before anything uses it, and the handler
	 * exists before the presenter that is given it. createStatusDialog runs only once attachView
	 * has taken effect. The upload dialog is built by the update button, so uploadDialog and
	 * uploadProgressBar stay null until its first tap.
	 */
	@Override
	protected void initView(Context context) {
		Logger.d("SydTaskDialog", "initView");
		this.context = context;
		statusHandler = new StatusHandler();
		titleText = rootView
				.findViewById(R.id.syd_status_title);
		speedValue = rootView
				.findViewById(R.id.syd_status_speed_value);
		courseValue = rootView
				.findViewById(R.id.syd_status_course_value);
		speedOneValue = rootView
				.findViewById(R.id.syd_status_speed_one_value);
		speedTwoValue = rootView
				.findViewById(R.id.syd_status_speed_two_value);
		temperatureOneValue = rootView
				.findViewById(R.id.syd_status_temperature_one_value);
		temperatureTwoValue = rootView
				.findViewById(R.id.syd_status_temperature_two_value);

		flowValue = rootView
				.findViewById(R.id.syd_status_flow_value);
		pressureValue = rootView
				.findViewById(R.id.syd_status_pressure_value);

		currentOneValue = rootView
				.findViewById(R.id.syd_status_current_one_value);
		currentTwoValue = rootView
				.findViewById(R.id.syd_status_current_two_value);

		voltageValue = rootView
				.findViewById(R.id.syd_status_voltage_value);
		voltageTwoValue = rootView
				.findViewById(R.id.syd_status_voltage_two_value);

		stateValue = rootView
				.findViewById(R.id.syd_status_state_value);
		btnElectric = rootView
				.findViewById(R.id.syd_status_control_electric);
		btnLed = rootView
				.findViewById(R.id.syd_status_control_led);
		btnStart = rootView
				.findViewById(R.id.syd_status_control_start);
		btnStop = rootView
				.findViewById(R.id.syd_status_control_stop);
		seekSpeed = rootView
				.findViewById(R.id.syd_status_control_speed);
		seekFlaw = rootView
				.findViewById(R.id.syd_status_control_flaw);
		seekOilFlaw = rootView
				.findViewById(R.id.syd_status_control_oil_flaw);
		seekDirection = rootView
				.findViewById(R.id.syd_status_control_direction);

		speedControlValue = rootView
				.findViewById(R.id.syd_status_control_speed_value);
		flawControlValue = rootView
				.findViewById(R.id.syd_status_control_flaw_value);
		liquidValue = rootView
				.findViewById(R.id.syd_status_liquid_value);
		oilFlawControlValue = rootView
				.findViewById(R.id.syd_status_control_oik_flaw_value);
		directionControlValue = rootView
				.findViewById(R.id.syd_status_control_direction_value);

		btnPumpAdd = rootView
				.findViewById(R.id.syd_status_control_pump_add);
		btnPumpDecrease = rootView
				.findViewById(R.id.syd_status_control_pump_decrease);
		btnUpdate = rootView
				.findViewById(R.id.syd_status_control_update);
		btnMore = rootView.findViewById(R.id.syd_status_more);
		btnElectric.setOnClickListener(this);
		btnLed.setOnClickListener(this);
		btnStart.setOnClickListener(this);
		btnStop.setOnClickListener(this);
		btnPumpAdd.setOnClickListener(this);
		btnPumpDecrease.setOnClickListener(this);
		btnUpdate.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		// The presenter receives the activity and this handler, which is the channel its status
		// messages take to handleMessage.
		presenter = new StatusDialogPresenter((SydMapActivity)this.context,statusHandler);
		presenter.attachView(this);
		if (presenter.isViewAttached()) {
			presenter.createStatusDialog();
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onViewInflated(Context context) {
		super.onViewInflated(context);
		// Dragging only updates the label. The presenter gets a value only when the finger lifts,
		// through setTaskZero, so one drag sends one command.
		seekSpeed
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						speedControlValue.setText(String.valueOf(progress));
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						speedControlValue.setText(String.valueOf(seekBar
								.getProgress()));
						int speedIndex = seekBar.getProgress();
						if (presenter != null){
							presenter.setTaskZero(speedIndex);
						}

					}
				});
		// This bar works like the speed bar, sending its value through setTaskOne on release.
		seekFlaw.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				flawControlValue.setText(String.valueOf(progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				flawControlValue.setText(String.valueOf(seekBar
						.getProgress()));
				int pageIndex = seekBar.getProgress();
				if (presenter != null){
					presenter.setTaskOne(pageIndex);
				}
			}
		});
		// These bars only display remote control values and ignore touches
		seekOilFlaw.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so the user can't move these bars, yet
				// setProgress from handler cases 10 and 13 still moves them.
				return true;
			}
		});

		seekDirection.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each control button maps to one presenter call and does nothing while presenter is null.
		// The update and more buttons work without the presenter.
		switch (v.getId()) {
		case R.id.syd_status_control_electric:
			if (presenter != null)
				presenter.toggleDevice0();
			break;
		case R.id.syd_status_control_led:
			if (presenter != null)
				presenter.toggleDevice1();
			break;
		case R.id.syd_status_control_pump_decrease:
			if (presenter != null)
				presenter.closeDevice2();
			break;
		case R.id.syd_status_control_pump_add:
			if (presenter != null)
				presenter.openDevice2();
			break;
		case R.id.syd_status_control_start:
			if (presenter != null)
				presenter.openDevice4();
			break;
		case R.id.syd_status_control_stop:
			if (presenter != null)
				presenter.closeDevice4();
			break;
		case R.id.syd_status_control_update:
			showUploadDialog();
			break;
		case R.id.syd_status_more:
			// Starts SydStatusActivity from this view's context.
			Intent task = new Intent(context, SydStatusActivity.class);
			context.startActivity(task);
			break;
		default:
			break;
		}
	}

	/**
	 * This builds the upload dialog on each tap of the update button and shows it. It also
	 * assigns uploadProgressBar, which the progress case in the handler checks for null.
	 */
	private void showUploadDialog() {
		// Inflated with a null parent, so the root's layout parameters from the XML are not
		// applied and the size comes from setSize below.
		View uploadView = LayoutInflater.from(context).inflate(
				R.layout.dialog_app_upload, null);
		TextView uploadHintText = uploadView
				.findViewById(R.id.tv_app_upload);
		String title = context.getResources().getString(
				R.string.syd_device_update_title);
		uploadHintText.setText(title);
		uploadProgressBar = uploadView
				.findViewById(R.id.npb_progress_upload);
		SydButton downloadContinue = uploadView
				.findViewById(R.id.btn_app_upload);
		SydButton downloadCancel = uploadView
				.findViewById(R.id.btn_app_upload_cancel);

		// The dialog takes half the screen in each direction, for example 540 by 960 pixels on a
		// 1080 by 1920 display.
		DisplayMetrics dm = new DisplayMetrics();
		((SydMapActivity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each tap replaces the previous builder, so handler case 15 cancels only the most
		// recently built dialog.
		uploadDialog = new BaseDialog.Builder(context);
		// Each new dialog starts at 0; the maximum is set later by handler case 14.
		uploadProgressBar.setProgress(0);
		uploadDialog.setCustomView(uploadView);
		uploadDialog.setSize(dm.widthPixels / 2, dm.heightPixels / 2);
		uploadDialog.setScaleAnimation();
		// Starting the upload disables both buttons and greys the cancel button before
		// presenter.sendHeartbeat runs, so it can be neither restarted nor cancelled from here. Nothing
		// in this class enables them again, and closing happens on the report in handler case 15.
		downloadContinue.setOnClickListener(v -> {
			downloadCancel.setEnabled(false);
			downloadCancel.setBackground(getResources().getDrawable(
					R.drawable.syd_common_ui_button_gray_pressed));
			downloadContinue.setEnabled(false);
			if (presenter != null) {
				presenter.sendHeartbeat();
			}
		});
		// Cancel only closes the dialog and sends nothing to the presenter.
		downloadCancel.setOnClickListener(view -> uploadDialog.cancel());
		uploadDialog.show();
	}
}
