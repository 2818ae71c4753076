package com.caldarel.uav.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.util.UUID;

public class DeviceUtils {
	
	/**
	 * Returns a random UUID without READ_PHONE_STATE, a TelephonyManager or a device id, so those results
	 * differ on every call; otherwise returns a device id fitted to 15 characters.
	 */
	public static String getDeviceImei(final Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return UUID.randomUUID().toString();
        }
        if (tm == null) {
            return UUID.randomUUID().toString();
        }
        StringBuilder sb;
        // From API 26 the ANDROID_ID replaces getDeviceId.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            sb = new StringBuilder(Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } else {
            // Without telephony hardware there is no device id: a random UUID, as without the permission.
            if (tm.getDeviceId() == null) {
                return UUID.randomUUID().toString();
            }
            sb = new StringBuilder(tm.getDeviceId());
        }
        // 补齐或截断为15位
        if (sb.length() < 15) {
            while (sb.length() < 15) {
                sb.append("0");
            }
        } else if(sb.length() > 15) {
            sb.setLength(15);
        }
        util.Logger.i("imei号:"+sb.toString()+",imei长度:"+sb.length());
        return sb.toString();
	}

    /**
     * Returns "" if the package lookup fails.
     */
    public static String getAppVersionName(Context context) {
        String versionName="";
        PackageManager pm = context.getPackageManager();
        try{
            PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pinfo.versionName;

        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return versionName;
    }
}
