// Stand-in for AndPermission's runtime PermissionRequest (com.yanzhenjie:permission, an AAR only): checks the permissions, shows the rationale for those Android asks one for, requests the rest from Android through a headless fragment and reports what was granted or denied.
package com.yanzhenjie.permission.runtime;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionRequest {
    private final Context context;
    private final String[] permissions;
    private Rationale<List<String>> rationale;
    private Action<List<String>> granted;
    private Action<List<String>> denied;

    public PermissionRequest(Context context, String[] permissions) {
        this.context = context;
        this.permissions = permissions;
    }

    public PermissionRequest rationale(Rationale<List<String>> rationale) {
        this.rationale = rationale;
        return this;
    }

    public PermissionRequest onGranted(Action<List<String>> granted) {
        this.granted = granted;
        return this;
    }

    public PermissionRequest onDenied(Action<List<String>> denied) {
        this.denied = denied;
        return this;
    }

    public void start() {
        List<String> missing = new ArrayList<>();
        List<String> explain = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                if (context instanceof Activity && ((Activity) context).shouldShowRequestPermissionRationale(permission)) {
                    explain.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            report();
        } else if (rationale != null && !explain.isEmpty()) {
            rationale.showRationale(context, explain, new RequestExecutor() {
                @Override
                public void execute() {
                    request(missing);
                }

                @Override
                public void cancel() {
                    report();
                }
            });
        } else {
            request(missing);
        }
    }

    private void request(List<String> missing) {
        // Without an Activity nothing is asked and the present grants are reported; AndPermission
        // asks through its own activity from any context.
        if (!(context instanceof Activity)) {
            report();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.request = this;
        fragment.missing = missing.toArray(new String[0]);
        ((Activity) context).getFragmentManager().beginTransaction().add(fragment, "permission").commitAllowingStateLoss();
    }

    /** All granted, or those not granted (after a request, or a cancelled rationale, alike). */
    private void report() {
        List<String> refused = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                refused.add(permission);
            }
        }
        if (refused.isEmpty()) {
            if (granted != null) {
                granted.onAction(Arrays.asList(permissions));
            }
        } else if (denied != null) {
            denied.onAction(refused);
        }
    }

    public static class RequestFragment extends Fragment {
        PermissionRequest request;
        String[] missing;

        @Override
        public void onStart() {
            super.onStart();
            if (missing != null) {
                requestPermissions(missing, 1);
                missing = null;
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (request != null) {
                request.report();
            }
        }
    }
}
