/*
 * AndPermission Rationale: when the library must explain permissions before asking again, a dialog
 * lists their readable names, one per line. The user's button choice either resumes or cancels the
 * pending request through the RequestExecutor.
 */
package com.caldarel.uav.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.caldarel.uav.resource.ResourceIds;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.List;

public class PermissionRationaleDialog implements Rationale<List<String>> {

    @Override
    public void showRationale(final Context context, List<String> permissions, final RequestExecutor request) {
        List<String> permissionNames = Permission.transformText(context, permissions);
        // The format string receives the readable names joined by newlines as its only argument.
        String message = context.getString(ResourceIds.message_permission_rationale,
                TextUtils.join("\n", permissionNames));

        // Not cancelable, so the dialog closes only through a button, and the request always gets
        // either execute() or cancel().
        new AlertDialog.Builder(context).setCancelable(false).setTitle(ResourceIds.title_dialog)
                .setMessage(message).setPositiveButton(ResourceIds.resume, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // execute() lets the held request go on to the system permission prompt.
                        request.execute();
                    }
                }).setNegativeButton(ResourceIds.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel() stops the pending request instead of going on to the system
                        // prompt.
                        request.cancel();
                    }
                }).show();
    }
}
