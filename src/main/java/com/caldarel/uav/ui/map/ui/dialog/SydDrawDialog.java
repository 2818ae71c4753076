/*
 * Builds the map drawing panel as a custom linear layout: it finds the dotting, field, sync,
 * mission and help buttons, routes their throttled clicks through one switch in onClick, and hands
 * the work to a DrawDialogServiceImpl presenter. initView creates a UiHandler and passes it to the
 * presenter, which reports results as Message codes. The handler turns each code into toasts,
 * progress updates and list visibility changes, posted through runOnUiThread. onViewInflated then
 * builds the requirement, field and edit-point lists from the presenter's data, so it relies on
 * initView having already created the presenter and looked up the views. The open state of the
 * field menu, the selected requirement and field, and the mission flag live in fields shared by
 * the click handlers, list listeners and handler.
 */
package com.caldarel.uav.ui.map.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.caldarel.uav.R;
import com.caldarel.uav.config.AppConfig;
import com.caldarel.uav.config.MapConstant;
import com.caldarel.uav.concurrent.TaskExecutor;
import com.caldarel.uav.callback.DrawDialogView;
import com.caldarel.uav.developer.DrawDialogServiceImpl;
import com.caldarel.uav.support.AppUtils;
import com.caldarel.uav.ui.map.bean.EditLatLng;
import com.caldarel.uav.ui.map.bean.Position;
import com.caldarel.uav.ui.map.bean.SydFieldResponse;
import com.caldarel.uav.ui.map.bean.SydRequirements;
import com.caldarel.uav.ui.map.ui.SydMapActivity;
import com.caldarel.uav.ui.map.ui.adapter.FieldAdapter;
import com.caldarel.uav.ui.map.ui.adapter.RequirementsAdapter;
import com.caldarel.uav.ui.map.ui.dialog.adapter.EditLatLngAdapter;
import com.caldarel.uav.ui.map.ui.dialog.requirement.RequirementDialog;
import com.caldarel.ui.MvpLinearLayout;
import com.caldarel.ui.SydImageButton;
import com.caldarel.ui.SydWrapContentLinearLayoutManager;
import com.caldarel.ui.adapter.BaseSydAdapter;
import com.caldarel.ui.click.ClickCallback;
import com.caldarel.ui.click.ThrottledClickListener;
import com.caldarel.ui.widget.SydCustomButton;
import com.caldarel.ui.widget.SydNumberProgressBar;

import util.Logger;
import app.map.location.CoordinateConverter;
import app.map.location.LatLngUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装dialog部分的UI。
 **/
public class SydDrawDialog extends MvpLinearLayout<DrawDialogServiceImpl> implements DrawDialogView, ClickCallback {

    /**
     * Confirmation dialog shown by a long press on the device button; its positive button starts
     * timed dotting and reveals the stop button.
     */
    private AlertDialog timingDialog;
    /**
     * Holds the upload progress bar; the sync click shows it, and handler messages 2, 7, 8 and
     * 100000 dismiss it.
     */
    private AlertDialog uploadDialog;
    private RecyclerView requirementsList;
    private FrameLayout fieldLayout;
    /**
     * Tracks whether the field menu counts as open. toggleFieldMenu flips it, and onAddDotClick
     * and a field selection clear it. The layout itself only becomes visible when message 5
     * arrives, so this can be true while the menu is still hidden.
     */
    private boolean fieldShown = false;

    /**
     * Shown in turn with addFieldButton: the list when a non-empty field list is loaded, the add
     * button when loading reports message 3 or 3101.
     */
    private RecyclerView fieldList;
    private SydImageButton addFieldButton;
    /*** 编辑控件 **/
    private LinearLayout editorLayout;
    /*** 编辑列表 **/
    private RecyclerView editorList;

    public SydDrawDialog(Context context) {
        super(context);
    }

    /*** 适配器 **/
    private RequirementsAdapter requirementAdapter;
    private FieldAdapter fieldAdapter;
    /**
     * Stays -1 until a requirement row is clicked; it is passed to RequirementDialog when a field
     * is added or edited.
     */
    private int selectedRequirementId = -1;
    /**
     * Set to the clicked requirement position together with savedRequirementPos; this copy goes to
     * RequirementDialog, while savedRequirementPos drives the field reload after a cloud upload.
     */
    private int lastRequirementPos;
    /**
     * Starts at 0, so a successful cloud upload reloads the fields of the first requirement if no
     * row was clicked.
     */
    private int savedRequirementPos = 0;
    /**
     * Set by a field-list click. The cloud sync overwrites its border and workArea, the confirm
     * dialog uploads it, and the mission stop passes it to finishSurvey.
     */
    private SydFieldResponse.FieldSurveysBean selectedField;

    private SydCustomButton addDotButton;
    private SydCustomButton deviceButton;
    private SydCustomButton fieldButton;
    private SydCustomButton personButton;
    private SydCustomButton deleteLocationButton;
    private SydCustomButton planButton;
    private SydCustomButton syncButton;
    private SydNumberProgressBar uploadProgressBar;
    private SydCustomButton stopButton;
    private SydCustomButton helpButton;
    private SydCustomButton syncCloudButton;
    /*** 云端上传dialog **/
    private AlertDialog cloudUploadDialog;
    /**
     * Toggles between start and stop text through updateMissionButtonText.
     */
    private SydCustomButton missionButton;
    /**
     * Becomes true only when presenter.startMission() returns true, and goes back to false on the
     * next mission click.
     */
    private boolean missionStarted = false;

    /***
     * Handler的消息类，用来同步窗口状态时使用。
     */
    @SuppressLint("HandlerLeak")
    private class UiHandler extends Handler {

        /**
         * The handler is constructed without a Looper in initView, so messages run on that
         * thread's looper; each case still wraps its view changes in runOnUiThread before touching
         * widgets.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Assumes the hosting context is a SydMapActivity; any other context fails this cast
            // on every message.
            Activity activity = (SydMapActivity) context;
            Runnable runnable;
            switch (msg.what) {
                case 10:
                    // Messages 10 and 6 only log and toast obj, which must be a String.
                    Logger.e(TAG, 6, msg.obj);
                    runnable = () -> AppUtils.showToast((String) msg.obj);
                    activity.runOnUiThread(runnable);
                    break;
                case 1:
                    // upload progress: obj is the mission sequence number
                    if (presenter == null) {
                        break;
                    }
                    // Here obj must be an Integer. The progress max was set to the point count at
                    // the sync click, so with 5 points and seq 3 the bar shows 3 of 5, and the
                    // same seq is requested from the presenter.
                    int seq = (int) msg.obj;
                    presenter.requestUploadMissionSeq(seq);
                    Logger.d(TAG, "requestUploadMissionSeq() seq:", seq);
                    runnable = () -> uploadProgressBar.setProgress(seq);
                    activity.runOnUiThread(runnable);
                    break;
                // Message 2 ends an upload: it toasts the String in obj, zeroes the bar, dismisses
                // the dialog and stops the sync animation.
                case 2:
                    Logger.d(TAG, 2, msg.obj);
                    Logger.d(TAG, "requestUploadMissionSeq() ack:", msg.obj);
                    runnable = () -> {
                        AppUtils.showToast((String) msg.obj);
                        uploadProgressBar.setProgress(0);
                        uploadDialog.dismiss();
                        resetSyncButton();
                    };
                    activity.runOnUiThread(runnable);
                    break;
                // These three codes end an upload the same way as message 2, except the bar is not
                // zeroed; the next sync click sets it back to 0 before showing the dialog.
                case 7:
                case 8:
                case 100000:
                    runnable = () -> {
                        uploadDialog.dismiss();
                        AppUtils.showToast((String) msg.obj);
                        resetSyncButton();
                    };
                    activity.runOnUiThread(runnable);
                    break;
                // Message 3 toasts obj and falls back to the add-field button, the same visibility
                // change as 3101 but with a message.
                case 3:
                    Logger.e(TAG, 3, msg.obj);
                    runnable = () -> {
                        AppUtils.showToast((String) msg.obj);
                        fieldList.setVisibility(INVISIBLE);
                        addFieldButton.setVisibility(VISIBLE);
                    };
                    activity.runOnUiThread(runnable);
                    break;
                case 6:
                    Logger.e(TAG, 6, msg.obj);
                    runnable = () -> AppUtils.showToast((String) msg.obj);
                    activity.runOnUiThread(runnable);
                    break;
                case 5:
                    // requirements loaded: refresh the list and show the field menu
                    runnable = () -> {
                        List<SydRequirements.RequirementsBean> list =
                                presenter.getRequirements();

                        requirementAdapter.setItems(list);
                        // The field menu opens only here, after requirements have loaded.
                        // animateBackground(fieldLayout, false) pairs with the true passed on every
                        // path that hides the menu.
                        presenter.animateBackground(fieldLayout, false);
                        fieldLayout.setVisibility(VISIBLE);
                        fieldButton.setSelectorImage(R.drawable.icon_dot_field_selector);
                    };
                    activity.runOnUiThread(runnable);
                    break;
                case 4:
                    // field surveys loaded: obj is the list of fields
                    runnable = () -> {
                        List<SydFieldResponse.FieldSurveysBean> list = (List<SydFieldResponse.FieldSurveysBean>) msg.obj;
                        // An empty list returns before any visibility change, so the field list
                        // keeps whatever items and visibility it had before.
                        if (list.isEmpty()) {
                            return;
                        }
                        fieldList.setVisibility(VISIBLE);
                        addFieldButton.setVisibility(INVISIBLE);
                        fieldAdapter.setItems(list);
                    };
                    activity.runOnUiThread(runnable);
                    break;
                // Message 3101 swaps to the add-field button without a toast.
                case 3101:
                    runnable = () -> {
                        fieldList.setVisibility(INVISIBLE);
                        addFieldButton.setVisibility(VISIBLE);
                    };
                    activity.runOnUiThread(runnable);
                    break;
                default:
                    Logger.e(TAG, "default");
                    break;
            }
        }
    }

    private UiHandler uiHandler;
    private static final String TAG = "SydDrawDialog:";

    /*----- 初始化控件 start -----*/
    @Override
    protected int getViewLayoutId() {
        return R.layout.view_draw_dialog;
    }

    public void reset() {
    }

    @Override
    protected void initView(Context context) {
        // The handler must exist before the presenter is built, because the presenter's
        // constructor receives it.
        uiHandler = new UiHandler();
        addDotButton = rootView.findViewById(R.id.syd_dot_add);
        deviceButton = rootView.findViewById(R.id.syd_dot_device);
        personButton = rootView.findViewById(R.id.syd_dot_person);
        deleteLocationButton = rootView.findViewById(R.id.syd_dot_delete_location);
        planButton = rootView.findViewById(R.id.syd_dot_plan);
        fieldButton = rootView.findViewById(R.id.syd_dot_field);
        requirementsList = rootView.findViewById(R.id.rlv_requirements);
        syncButton = rootView.findViewById(R.id.syd_dot_sync);
        syncCloudButton = rootView.findViewById(R.id.syd_dot_sync_cloud);
        fieldLayout = rootView.findViewById(R.id.ll_require_field);
        stopButton = rootView.findViewById(R.id.syd_dot_stop);
        editorLayout = rootView.findViewById(R.id.syd_dot_editor_ll);
        editorList = rootView.findViewById(R.id.rlv_editors);
        helpButton = rootView.findViewById(R.id.syd_dot_help);
        missionButton = rootView.findViewById(R.id.syd_dot_mission);

        fieldLayout.setVisibility(INVISIBLE);
        fieldButton.setSelectorImage(R.drawable.icon_dot_field_normal);
        fieldList = rootView.findViewById(R.id.rlv_field);
        fieldList.setVisibility(INVISIBLE);
        addFieldButton = rootView.findViewById(R.id.sib_add_field);
        // Each id registered here reaches onClick through a throttling wrapper, and onClick's
        // switch chooses the action by view id.
        rootView.findViewById(R.id.rl_add_require).setOnClickListener(new ThrottledClickListener(this));
        rootView.findViewById(R.id.rl_add_field).setOnClickListener(new ThrottledClickListener(this));
        rootView.findViewById(R.id.syd_dot_file).setOnClickListener(new ThrottledClickListener(this));
        addDotButton.setOnClickListener(new ThrottledClickListener(this));
        deviceButton.setOnClickListener(new ThrottledClickListener(this));
        helpButton.setOnClickListener(new ThrottledClickListener(this));
        syncButton.setOnClickListener(new ThrottledClickListener(this));
        syncCloudButton.setOnClickListener(new ThrottledClickListener(this));
        personButton.setOnClickListener(new ThrottledClickListener(this));
        fieldButton.setOnClickListener(new ThrottledClickListener(this));
        planButton.setOnClickListener(new ThrottledClickListener(this));
        addFieldButton.setOnClickListener(new ThrottledClickListener(this));
        deleteLocationButton.setOnClickListener(new ThrottledClickListener(this));
        stopButton.setOnClickListener(new ThrottledClickListener(this));
        missionButton.setOnClickListener(new ThrottledClickListener(this));
        // The presenter gets the activity and handler here, and attachView gives it this view
        // back; later code checks presenter for null in many places but it is set from this point
        // on.
        presenter = new DrawDialogServiceImpl((SydMapActivity) context, uiHandler);
        presenter.attachView(this);
        // The three dialogs are created once and reused on every show; only the cloud dialog's
        // title changes later.
        createTimingDialog();
        createUploadDialog();
        createConfirmDialog();
        if (presenter.needsRestore()) {
            presenter.restore();
        }

        // A long press clears dot info and toasts the result. Returning isCleared leaves a failed
        // clear unconsumed.
        addDotButton.setOnLongClickListener(view -> {
            if (presenter != null) {
                boolean isCleared = presenter.clearDotInfo();
                AppUtils.showToast("清除打点信息:" + (isCleared ? "成功" : "失败"));
                return isCleared;
            } else {
                AppUtils.showToast("打点信息无法清除，请重试");
                return false;
            }
        });

        // Clears the same dot info as the add button's long press, but without a toast on success.
        personButton.setOnLongClickListener(view -> {
            if (presenter != null) {
                return presenter.clearDotInfo();
            } else {
                AppUtils.showToast("打点信息无法清除，请重试");
                return false;
            }
        });

        // Returns false, so the long press is left unconsumed after the timing dialog is shown.
        deviceButton.setOnLongClickListener(view -> {
            timingDialog.show();
            return false;
        });

        // Only these four buttons are handed to presenter.bindViews; the person, help, plan and
        // mission buttons are not.
        List<View> list = new ArrayList<>();
        list.add(fieldButton);
        list.add(addDotButton);
        list.add(deviceButton);
        list.add(syncButton);

        if (presenter != null) {
            presenter.bindViews(list);
        }
    }

    /**
     * A named user's login switches between the dotting buttons and the mission button; the field,
     * plan and stop buttons are not touched. This runs once at the end of onViewInflated, so a later
     * change to AppConfig.isNamedUser has no effect until it is called again.
     */
    private void updateButtonVisibility() {
        if (AppConfig.isNamedUser) {
            addDotButton.setVisibility(VISIBLE);
            deviceButton.setVisibility(VISIBLE);
            personButton.setVisibility(VISIBLE);
            deleteLocationButton.setVisibility(VISIBLE);
            helpButton.setVisibility(VISIBLE);
            syncButton.setVisibility(VISIBLE);
            syncCloudButton.setVisibility(VISIBLE);
            missionButton.setVisibility(GONE);
        } else {
            addDotButton.setVisibility(GONE);
            deviceButton.setVisibility(GONE);
            personButton.setVisibility(GONE);
            deleteLocationButton.setVisibility(GONE);
            helpButton.setVisibility(GONE);
            syncButton.setVisibility(GONE);
            syncCloudButton.setVisibility(GONE);
            missionButton.setVisibility(VISIBLE);
        }
    }

    private void createTimingDialog() {
        timingDialog = new AlertDialog.Builder(context)
                .setTitle("开启设备定时打点")
                .setMessage("是否开启设备定时打点")
                .setPositiveButton("确定", (dialog, which) -> {
                    // The stop button is revealed even when presenter is null, since the
                    // visibility change sits outside the null check.
                    dialog.dismiss();
                    if (presenter != null) {
                        presenter.startTimedDotting();
                    }
                    stopButton.setVisibility(VISIBLE);
                }).setNegativeButton("取消", (dialog, which) -> {
                    dialog.dismiss();
                }).create();
    }

    private void createUploadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The layout is inflated without a parent, and its progress bar is kept so handler message
        // 1 can move it.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_app_upload_dot, null);
        uploadProgressBar = dialogView.findViewById(R.id.npb_progress_upload_dot);
        builder.setView(dialogView);
        uploadDialog = builder.create();
    }

    private void createConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The confirm dialog has no title yet; the sync-cloud click sets one with the computed
        // area before each show.
        builder.setNegativeButton(context.getResources().getString(R.string.permission_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The upload runs on TaskExecutor, off the UI thread. On success the fields of
                // savedRequirementPos are reloaded with a null view, and the result toast is
                // posted back through runOnUiThread.
                TaskExecutor.getInstance().execute(() -> {
                    boolean isSuccess = presenter.uploadFieldSurvey(selectedField);
                    if (isSuccess) {
                        presenter.loadFieldSurveys(savedRequirementPos, null);
                    }
                    ((SydMapActivity) context).runOnUiThread(() -> {
                        AppUtils.showToast("上传航线到云端：" + (isSuccess ? "成功" : "失败"));
                    });
                });
            }
        });
        cloudUploadDialog = builder.create();
    }

    /*----- 初始化控件 end -----*/

    /*----- 打点对话框 start -----*/
    private void onAddDotClick() {
        if (presenter == null) {
            Logger.e(TAG, "mService is null");
            return;
        }
        // Starting or stopping dotting closes an open field menu first, using the same steps as
        // the closing path of toggleFieldMenu.
        if (fieldShown) {
            fieldShown = false;
            presenter.animateBackground(fieldLayout, true);
            fieldLayout.setVisibility(INVISIBLE);
            fieldButton.setSelectorImage(R.drawable.icon_dot_field_normal);
        }
        // toggleDotting's result picks the image: true shows the active selector and a start
        // toast, false restores the normal image with no toast.
        if (presenter.toggleDotting()) {
            addDotButton.setSelectorImage(R.drawable.icon_dot_add_selector);
            AppUtils.showToast("开始打点");
            return;
        }
        addDotButton.setSelectorImage(R.drawable.icon_dot_add_normal);
    }
    /*----- 打点对话框 end -----*/

    @Override
    protected void onViewInflated(Context context) {
        super.onViewInflated(context);
        // All three adapters start from lists the presenter already holds, so the presenter must
        // be non-null by the time this runs.
        requirementAdapter = new RequirementsAdapter(this.context, R.layout.item_requirement_dialog, presenter.getRequirements());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
        requirementsList.setLayoutManager(linearLayoutManager);
        requirementsList.setAdapter(requirementAdapter);
        // A long press calls prepareEdit, then opens RequirementDialog in mode 2 for the pressed
        // requirement.
        requirementAdapter.setOnItemLongClickListener((position, view) -> {
            presenter.prepareEdit();
            RequirementDialog dialog = new RequirementDialog(this.context, presenter);
            dialog.setRequirement(presenter.getRequirements().get(position));
            dialog.show(2);
            return true;
        });
        // A click records the position twice and the requirement id, highlights the row through
        // setMode, redraws every row, then asks the presenter to load that requirement's fields.
        requirementAdapter.setOnItemClickListener((position, view) -> {
            lastRequirementPos = position;
            selectedRequirementId = presenter.getRequirements().get(position).getId();
            savedRequirementPos = position;
            requirementAdapter.setMode(position);
            requirementAdapter.notifyDataSetChanged();
            presenter.loadFieldSurveys(position, view);
        });

        fieldAdapter = new FieldAdapter(this.context, R.layout.item_field_dialog, presenter.getFieldSurveys());
        SydWrapContentLinearLayoutManager wrapContentLayoutManager = new SydWrapContentLinearLayoutManager(this.context);
        fieldList.setLayoutManager(wrapContentLayoutManager);
        fieldList.setAdapter(fieldAdapter);
        // A field click records the selection, draws its border on the map and closes the menu.
        fieldAdapter.setOnItemClickListener((position, view) -> {
            fieldAdapter.setMode(position);
            selectedField = (SydFieldResponse.FieldSurveysBean) fieldAdapter.getItems().get(position);
            Logger.d(TAG, "mFieldSurveysBean:", selectedField.toString(), "position:", position);
            fieldAdapter.notifyDataSetChanged();
            if (selectedField != null) {
                if (presenter != null) {
                    /*更新地块坐标*/
                    List<Position> temp = new ArrayList<>();
                    // The border is kept in WGS-84 (the cloud-sync path stores it through
                    // toWgs84), so each point is converted to GCJ-02 before it is checked or drawn
                    // on the map. A null border gives an empty list to applyBoundary.
                    if (selectedField.border != null) {
                        for (int i = 0; i < selectedField.border.size(); i++) {
                            LatLng latLng = CoordinateConverter.toGcj02(new LatLng(selectedField.border.get(i).latitude, selectedField.border.get(i).longitude));
                            Position point = new Position();
                            point.latitude = latLng.latitude;
                            point.longitude = latLng.longitude;
                            temp.add(point);
                        }
                    }

                    // A false result from applyBoundary only toasts; the polygon is drawn only
                    // when the boundary was accepted.
                    if (!presenter.applyBoundary(temp)) {
                        AppUtils.showToast("绘制错误");
                    } else {
                        // The border is converted to GCJ-02 a second time for drawing; a null
                        // border skips drawing but still counts as accepted above.
                        List<Position> field = selectedField.border;
                        List<LatLng> fieldArea = new ArrayList<>(16);
                        if (field != null) {
                            for (Position pos : field) {
                                LatLng gcjPoint = CoordinateConverter.toGcj02(new LatLng(pos.latitude, pos.longitude));
                                fieldArea.add(gcjPoint);
                            }

                            presenter.getMapProvider().getLocationOverlay().drawPolygon(fieldArea);
                        }
                    }

                }

                /*隐藏地块菜单*/
                if (fieldShown) {
                    // The menu closes only for a non-null selection, and the animation step is
                    // skipped when presenter is null.
                    fieldShown = false;
                    if (presenter != null) {
                        presenter.animateBackground(fieldLayout, true);
                    }
                    fieldLayout.setVisibility(INVISIBLE);
                    fieldButton.setSelectorImage(R.drawable.icon_dot_field_normal);
                }
            }
        });

        // A long press opens RequirementDialog in mode 4 for that field, with the current
        // requirement id and position.
        fieldAdapter.setOnItemLongClickListener((position, view) -> {
            RequirementDialog dialog = new RequirementDialog(this.context, presenter);
            dialog.setFieldSurvey(presenter.getFieldSurveys().get(position));
            dialog.show(selectedRequirementId, lastRequirementPos, 4);
            return true;
        });

        // The edit list starts with the presenter's edit points and is shown by the help button.
        editAdapter = new EditLatLngAdapter(this.context, R.layout.item_edit_dialog, presenter.getEditPoints());
        LinearLayoutManager editorLayoutManager = new LinearLayoutManager(this.context);
        editorList.setLayoutManager(editorLayoutManager);
        editorList.setAdapter(editAdapter);
        editAdapter.setOnItemClickListener(new BaseSydAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // A row click replaces the whole list with the points the presenter returns for
                // that row.
                if (presenter != null) {
                    List<EditLatLng> latLngs = presenter.getEditPointsAt(position);
                    editAdapter.setItems(latLngs);
                }
            }
        });
        // Visibility is applied once here, after all lists are wired.
        updateButtonVisibility();
    }

    /**
     * Opening only asks the presenter for requirements; the menu becomes visible when message 5
     * arrives. Closing runs the hide steps directly. Active dotting is ended by clearing
     * MapConstant.sIsDotting and the button image, without calling toggleDotting.
     */
    private void toggleFieldMenu() {
        if (MapConstant.sIsDotting) {
            MapConstant.sIsDotting = false;
            addDotButton.setSelectorImage(R.drawable.icon_dot_add_normal);
        }
        fieldShown = !fieldShown;
        if (presenter == null) {
            Logger.e(TAG, "mService is null");
            return;
        }
        if (fieldShown) {
            presenter.loadRequirements();
        } else {
            presenter.animateBackground(fieldLayout, true);
            fieldLayout.setVisibility(INVISIBLE);
            fieldButton.setSelectorImage(R.drawable.icon_dot_field_normal);
        }
    }

    /**
     * Set in onViewInflated and refilled by the help button and by editor row clicks.
     */
    private EditLatLngAdapter editAdapter;

    @Override
    public void onClick(View v) {
        // Every click first reports user activity and hides the editor. The editor stays visible
        // only after a help click, which shows it again at the end.
        this.presenter.onUserAction();
        editorLayout.setVisibility(GONE);
        switch (v.getId()) {
            case R.id.rl_add_require:
                Logger.d(TAG, "add requirement");
                RequirementDialog requirementDialog = new RequirementDialog(this.context, this.presenter);
                requirementDialog.show(1);
                break;
            case R.id.rl_add_field:
            case R.id.sib_add_field:
                Logger.d(TAG, "add field");
                RequirementDialog dialog = new RequirementDialog(this.context, this.presenter);
                // Uses selectedRequirementId, which is still -1 if no requirement row was clicked.
                dialog.show(selectedRequirementId, lastRequirementPos, 3);
                break;
            case R.id.syd_dot_add:
                onAddDotClick();
                break;
            case R.id.syd_dot_mission:
                // The first click starts the mission only if startMission succeeds; the next click
                // finishes the survey with the selected field, which may be null. Either way the
                // button text is refreshed.
                if (missionStarted) {
                    missionStarted = false;
                    presenter.finishSurvey(selectedField);
                } else {
                    if (presenter != null) {
                        if (presenter.startMission()) {
                            missionStarted = true;
                        }
                    }
                }
                updateMissionButtonText();
                break;
            case R.id.syd_dot_delete_location:
                if (presenter != null) {
                    // dotCancel's result only chooses the toast text.
                    boolean isCancel = presenter.dotCancel();
                    Logger.d(TAG, "mService.dotCancel() isCancel:", isCancel);
                    AppUtils.showToast("删除最后一个点" + (isCancel ? "成功" : "失败"));
                }
                break;
            case R.id.syd_dot_plan:
                // The plan button only shows a toast.
                AppUtils.showToast("航线规划开发中");
                break;
            case R.id.syd_dot_file:
                if (presenter != null) {
                    presenter.pickFile();
                }
                break;
            case R.id.syd_dot_device:
                if (presenter != null) {
                    boolean isSuccess = presenter.uavPlotPoint();
                    Logger.d(TAG, "uavPlotPoint() isSuccess:", isSuccess);
                }
                break;
            case R.id.syd_dot_person:
                if (presenter != null) {
                    boolean isSuccess = presenter.personPlotPoint();
                    Logger.d(TAG, "personPlotPoint() isSuccess:", isSuccess);
                }
                break;
            case R.id.syd_dot_field:
                toggleFieldMenu();
                break;
            case R.id.syd_dot_sync:
                // The spinning icon starts before the null check and is stopped only by handler
                // messages 2, 7, 8 or 100000.
                showSyncAnimation();
                if (presenter != null) {
                    // The bar's max is the number of drawn points, so 12 points give a 0 to 12
                    // range that message 1 fills in.
                    uploadProgressBar.setMax(presenter.getLatLngs().size());
                    uploadProgressBar.setProgress(0);
                    uploadDialog.show();
                    presenter.uploadMission();
                }
                break;
            case R.id.syd_dot_stop:
                if (presenter != null) {
                    // The stop button hides even when presenter is null.
                    presenter.stopTimedDotting();
                }
                stopButton.setVisibility(GONE);
                break;
            case R.id.syd_dot_help:
                if (presenter != null) {
                    // Loads the current edit points into the editor before it is shown.
                    List<EditLatLng> editPoints = presenter.getEditPoints();
                    editAdapter.setItems(editPoints);
                }
                editorLayout.setVisibility(VISIBLE);
                break;
            case R.id.syd_dot_sync_cloud:
                //  要上传的地块信息必须点击过地块信息
                if (selectedField == null) {
                    AppUtils.showToast("请先选择地块信息");
                    return;
                }
                if (presenter != null) {
                    if (presenter.getLatLngs() == null || presenter.getLatLngs().size() <= 0) {
                        AppUtils.showToast("请先打点");
                        return;
                    }
                    // The selected field's border is replaced, not extended, by the drawn points.
                    if (selectedField.border == null) {
                        selectedField.border = new ArrayList<>();
                    } else {
                        selectedField.border.clear();
                    }
                    // AMapUtils.calculateArea gives the polygon area in square metres from the
                    // GCJ-02 points; it is scaled by LatLngUtils.scaleDistance and stored as
                    // workArea.
                    double area = AMapUtils.calculateArea(presenter.getLatLngs());
                    float f = LatLngUtils.scaleDistance((float) area);
                    selectedField.workArea = f;
                    for (LatLng latLng : presenter.getLatLngs()) {
                        Position position = new Position();
                        // Each drawn point is stored in WGS-84, the form the field-click path
                        // converts back to GCJ-02.
                        position.latitude = CoordinateConverter.toWgs84(latLng).latitude;
                        position.longitude = CoordinateConverter.toWgs84(latLng).longitude;
                        selectedField.border.add(position);
                        // The title places the scaled area between two string resources, and
                        // confirming the dialog starts the upload.
                        String title = context.getResources().getString(R.string.syd_draw_upload_cloud_title) + f + context.getResources().getString(R.string.syd_draw_upload_cloud_title_message);
                        cloudUploadDialog.setTitle(title);
                        cloudUploadDialog.show();
                    }
                }
                break;
            default:
                Logger.e(TAG, "error");
                break;
        }
    }

    private void updateMissionButtonText() {
        // Shows the stop text while a mission runs and the start text otherwise.
        missionButton.setText(missionStarted ? context.getResources().getString(R.string.mission_stop) : context.getResources().getString(R.string.mission_start));
    }

    private void showSyncAnimation() {
        // Swaps to the normal sync image and plays a rotation until resetSyncButton runs.
        syncButton.setSelectorImage(R.drawable.icon_dot_sync_normal);
        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.anim_rotate_upload);
        syncButton.playAnimation(operatingAnim);
    }

    private void resetSyncButton() {
        // Restores the upload image and stops the rotation; it is called from the handler's
        // upload-ending messages inside runOnUiThread.
        syncButton.setSelectorImage(R.drawable.icon_dot_upload);
        syncButton.stopImageAnimation();
    }
}
