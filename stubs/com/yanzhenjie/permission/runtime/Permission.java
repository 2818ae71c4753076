// Stand-in for AndPermission's runtime.Permission (com.yanzhenjie:permission, an AAR only): names permissions by their group, in Chinese.
package com.yanzhenjie.permission.runtime;

import android.Manifest;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Permission {
    /**
     * Fixed Chinese names for these groups only; AndPermission takes its names from string
     * resources in the device's language.
     */
    private static final Map<String, String> GROUP_NAMES = new HashMap<>();

    static {
        GROUP_NAMES.put(Manifest.permission.ACCESS_FINE_LOCATION, "位置信息");
        GROUP_NAMES.put(Manifest.permission.ACCESS_COARSE_LOCATION, "位置信息");
        GROUP_NAMES.put(Manifest.permission.ACCESS_BACKGROUND_LOCATION, "位置信息");
        GROUP_NAMES.put(Manifest.permission.READ_EXTERNAL_STORAGE, "存储空间");
        GROUP_NAMES.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储空间");
        GROUP_NAMES.put(Manifest.permission.READ_PHONE_STATE, "电话");
        GROUP_NAMES.put(Manifest.permission.CALL_PHONE, "电话");
        GROUP_NAMES.put(Manifest.permission.CAMERA, "相机");
        GROUP_NAMES.put(Manifest.permission.RECORD_AUDIO, "麦克风");
    }

    /** One name per permission group, in the order first met; an unknown permission keeps its own name. */
    public static List<String> transformText(Context context, List<String> permissions) {
        List<String> names = new ArrayList<>();
        for (String permission : permissions) {
            String name = GROUP_NAMES.containsKey(permission) ? GROUP_NAMES.get(permission) : permission;
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }
}
