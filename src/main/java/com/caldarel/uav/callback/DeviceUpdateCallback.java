/*
 * View callback that takes a device update's outcome as a success flag and result text.
 */
package com.caldarel.uav.callback;

import com.caldarel.uav.mvp.BaseView;

public interface DeviceUpdateCallback extends BaseView {
    void onResult(boolean status, String result);
}
