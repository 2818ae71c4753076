/*
 * Builds one form dialog for four cases chosen by type: 1 and 2 create or edit a requirement, and
 * 3 and 4 create or edit a field under a requirement. The caller sets the bean to edit with
 * setRequirement or setFieldSurvey before calling show, and that bean stays in the instance for
 * later calls. On confirm, the form becomes a JSON bean that is saved through the presenter on a
 * TaskExecutor thread. Only after a successful save is the matching list reloaded and the dialog
 * closed on the UI thread.
 */
package com.caldarel.uav.ui.map.ui.dialog.requirement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.caldarel.uav.R;
import com.caldarel.uav.concurrent.TaskExecutor;
import com.caldarel.uav.developer.DrawDialogServiceImpl;
import com.caldarel.uav.ui.map.bean.Requirement;
import com.caldarel.uav.ui.map.bean.SydCreateField;
import com.caldarel.uav.ui.map.bean.SydFieldResponse;
import com.caldarel.uav.ui.map.bean.SydRequirements;
import com.caldarel.ui.SydEditText;
import com.caldarel.ui.SydTextView;
import com.caldarel.ui.dialog.BaseDialog;

/**
 * 新建或修改需求（类型 1、2）和地块（类型 3、4）的对话框。确定后在后台提交到云端，成功后重新加载列表并关闭。
 */
public class RequirementDialog {

    /**
     * This must be an Activity, because the save callback casts it to post the dismissal to the UI
     * thread.
     */
    private final Context context;
    private final DrawDialogServiceImpl presenter;
    /**
     * This is read only when type is 2. If it is null, the form starts empty and the saved bean
     * carries no id.
     */
    private SydRequirements.RequirementsBean requirement;
    /**
     * This is read only when type is 4. If it is null, the form starts empty and the saved field
     * carries no id.
     */
    private SydFieldResponse.FieldSurveysBean fieldSurvey;

    public RequirementDialog(Context context, DrawDialogServiceImpl presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    /**
     * 要修改的需求
     */
    public void setRequirement(SydRequirements.RequirementsBean requirement) {
        this.requirement = requirement;
    }

    /**
     * 要修改的地块
     */
    public void setFieldSurvey(SydFieldResponse.FieldSurveysBean fieldSurvey) {
        this.fieldSurvey = fieldSurvey;
    }

    /**
     * 需求：1 新建，2 修改
     */
    public void show(int type) {
        // The values -1 and 0 are never read on this path, because requirementId and
        // requirementPos are used only when type is greater than 2.
        show(-1, 0, type);
    }

    /**
     * 地块：3 新建，4 修改，属于 requirementId 这个需求，它在需求列表的 requirementPos 行
     */
    @SuppressLint("InflateParams")
    public void show(int requirementId, int requirementPos, int type) {
        // This picks the field wording and bean for types 3 and 4. For example, type 3 gives the
        // create title with the field hints, and type 2 gives the edit title with the requirement
        // hints.
        boolean isField = type > 2;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_requirement, null);
        SydTextView title = view.findViewById(R.id.tv_requirement_dialog_title);
        SydEditText name = view.findViewById(R.id.et_requirement_dialog_name);
        SydEditText second = view.findViewById(R.id.et_requirement_dialog_second);
        SydEditText notes = view.findViewById(R.id.et_requirement_dialog_notes);
        title.setText((type == 1 || type == 3 ? "新建" : "修改") + (isField ? "地块" : "需求"));
        name.setHint(isField ? "地块名" : "需求名");
        second.setHint(isField ? "作物" : "地址");
        notes.setHint("备注");
        // The form is prefilled only when editing and a bean has been set. The second box holds
        // the address for a requirement and the crop type for a field.
        if (type == 2 && requirement != null) {
            name.setText(requirement.getName());
            second.setText(requirement.getAddress());
            notes.setText(requirement.getNotes());
        } else if (type == 4 && fieldSurvey != null) {
            name.setText(fieldSurvey.name);
            second.setText(fieldSurvey.cropType);
            notes.setText(fieldSurvey.notes);
        }
        BaseDialog.Builder builder = new BaseDialog.Builder(context);
        builder.setCustomView(view);
        builder.setScaleAnimation();
        builder.show();
        view.findViewById(R.id.btn_requirement_dialog_cancel).setOnClickListener(v -> builder.cancel());
        view.findViewById(R.id.btn_requirement_dialog_confirm).setOnClickListener(v -> {
            String json;
            if (isField) {
                SydCreateField field = new SydCreateField();
                field.setRequirementId(requirementId);
                // Without this id the bean goes out as a new field. For type 4 the edited field's
                // fieldId is copied in, so the id travels with the save.
                if (type == 4 && fieldSurvey != null) {
                    field.setId((int) fieldSurvey.fieldId);
                }
                field.setName(name.getText().toString());
                field.setCropType(second.getText().toString());
                field.setNotes(notes.getText().toString());
                // Field saves carry the current time in milliseconds, while requirement saves
                // carry no timestamp.
                field.setTimestamp(System.currentTimeMillis());
                json = JSON.toJSONString(field);
            } else {
                Requirement bean = new Requirement();
                if (type == 2 && requirement != null) {
                    bean.id = requirement.getId();
                }
                bean.name = name.getText().toString();
                bean.address = second.getText().toString();
                bean.notes = notes.getText().toString();
                json = JSON.toJSONString(bean);
            }
            // The save runs off the UI thread. type is passed along with the JSON, so one create
            // call per kind serves both creating and editing.
            TaskExecutor.getInstance().execute(() -> {
                boolean isSaved = isField ? presenter.createField(json, type) : presenter.createRequirement(json, type);
                // If the save returns false, nothing is reloaded and the dialog stays open with
                // the user's input. On success, the dismissal is posted back with runOnUiThread,
                // because the dialog may only be touched on the UI thread.
                if (isSaved) {
                    if (isField) {
                        presenter.loadFieldSurveys(requirementPos, null);
                    } else {
                        presenter.loadRequirements();
                    }
                    ((Activity) context).runOnUiThread(builder::cancel);
                }
            });
        });
    }
}
