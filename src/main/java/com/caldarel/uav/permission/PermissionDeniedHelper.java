/*
 * Shows a non-cancelable alert naming the given permissions, one per line, with a button that
 * opens this app's permission settings through AndPermission and one that only closes it.
 * AndPermission's Permission.transformText makes the names readable. The title, message format and
 * button labels come from ResourceIds.
 */
package com.caldarel.uav.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.caldarel.uav.resource.ResourceIds;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.List;

public class PermissionDeniedHelper {

    public static void showAlwaysFailedDialog(final Context context, List<String> permissions) {
        List<String> permissionNames = Permission.transformText(context, permissions);
        // The format string receives one argument: the names joined by newlines, so two names
        // become two lines.
        String message = context.getString(ResourceIds.message_permission_always_failed,
                TextUtils.join("\n", permissionNames));

        new AlertDialog.Builder(context).setCancelable(false).setTitle(ResourceIds.title_dialog)
                .setMessage(message).setPositiveButton(ResourceIds.setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings(context);
                    }
                }).setNegativeButton(ResourceIds.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * 打开应用权限设置页
     */
    private static void openAppSettings(Context context) {
        // 1 is the request code AndPermission uses to launch the settings page.
        AndPermission.with(context).runtime().setting().start(1);
    }

}
