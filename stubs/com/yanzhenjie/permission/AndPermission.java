// Stand-in for AndPermission (com.yanzhenjie:permission, an AAR only): runtime requests over Android's own permission check and request, and Android's own settings page of the app.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.yanzhenjie.permission.runtime.PermissionRequest;

import java.util.List;

public class AndPermission {

    public static Option with(Context context) {
        return new Option(context);
    }

    /** True when one of the denied permissions was refused for good (no rationale may be shown any more). */
    public static boolean hasAlwaysDeniedPermission(Context context, List<String> deniedPermissions) {
        for (String permission : deniedPermissions) {
            if (context instanceof Activity && !((Activity) context).shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    public static class Option {
        private final Context context;

        Option(Context context) {
            this.context = context;
        }

        public Option runtime() {
            return this;
        }

        public PermissionRequest permission(String... permissions) {
            return new PermissionRequest(context, permissions);
        }

        public Option setting() {
            return this;
        }

        /** Opens the app's details page in the system settings. */
        public void start(int requestCode) {
            // Always the stock details page; AndPermission opens a device maker's own permission
            // page where it knows one.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }
}
