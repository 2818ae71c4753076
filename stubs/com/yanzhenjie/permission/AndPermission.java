// Stand-in for AndPermission (com.yanzhenjie:permission, an AAR only): opens Android's own settings page of the app.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AndPermission {

    public static Option with(Context context) {
        return new Option(context);
    }

    public static class Option {
        private final Context context;

        Option(Context context) {
            this.context = context;
        }

        public Option runtime() {
            return this;
        }

        public Option setting() {
            return this;
        }

        /** Opens the app's details page in the system settings. */
        public void start(int requestCode) {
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
