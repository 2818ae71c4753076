/*
 * View contract for the device settings screen that adds nothing to BaseView.
 */
package com.caldarel.uav.callback;

import com.caldarel.uav.mvp.BaseView;

public interface SettingDeviceView extends BaseView {
}
