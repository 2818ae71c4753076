/*
 * Maps a numeric developer-mode code to its localized display name from the app's string
 * resources.
 */
package com.caldarel.uav.support;

import android.content.Context;
import android.content.res.Resources;

import com.caldarel.uav.R;

public class DeveloperModeText {
    /**
     * 获取开发者模式名称
     *
     * @param context     app上下文
     * @param developMode 开发模式
     * @return 返回指定字符串名称
     */
    public static String getDeveloperModeName(Context context, int developMode) {
        String result;
        // Only codes 0, 2, 3, 4, 5, 17, 18, 33 and 34 have their own name; every other code, for
        // example 1 or 6, falls to the default and gets the same text as 0.
        switch (developMode) {
            case 0:
                result = context.getResources().getString(R.string.syd_developer_nothing);
                break;
            case 2:
                result = context.getResources().getString(R.string.syd_developer_electric);
                break;
            case 3:
                result = context.getResources().getString(R.string.syd_developer_led);
                break;
            case 4:
                result = context.getResources().getString(R.string.syd_developer_engine_stop);
                break;
            case 5:
                result = context.getResources().getString(R.string.syd_developer_800_stop);
                break;
            case 17:
                result = context.getResources().getString(R.string.syd_developer_machine_speed);
                break;
            case 18:
                result = context.getResources().getString(R.string.syd_developer_flow_setting);
                break;
            case 33:
                result = context.getResources().getString(R.string.syd_developer_800_add);
                break;
            case 34:
                result = context.getResources().getString(R.string.syd_developer_advance);
                break;
            // Unknown codes never throw and never return null; they share the code-0 name.
            default:
                result = context.getResources().getString(R.string.syd_developer_nothing);
                break;
        }
        return result;
    }
}
