package com.caldarel.uav.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.caldarel.uav.R;
import com.caldarel.uav.ui.login.ui.LoginActivity;
import com.caldarel.uav.ui.map.ui.SydMapActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The steps the screen tests share: the way from the launcher to the map, and the Wi-Fi settings dialog. */
public final class AppScreens {

    private AppScreens() {
    }

    /** From the launcher: the login screen (five taps on its developer label for the developer mode), then skip. */
    public static ActivityController<SydMapActivity> mapFromLauncher(boolean developer) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        for (int i = 0; developer && i < 5; i++) {
            login.findViewById(R.id.tv_login_developer).performClick();
        }
        login.findViewById(R.id.btn_skip).performClick();
        Intent next;
        do {
            next = shadowOf(login).getNextStartedActivity();
        } while (next.getComponent() == null);
        return Robolectric.buildActivity(SydMapActivity.class, next).setup();
    }

    /** The Wi-Fi settings dialog, open: the address and port typed in, saved. */
    public static Dialog saveWifi(String ip, String port) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.syd_wifi_ip)).setText(ip);
        ((TextView) dialog.findViewById(R.id.syd_wifi_port)).setText(port);
        dialog.findViewById(R.id.syd_wifi_save).performClick();
        return dialog;
    }
}
