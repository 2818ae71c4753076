/*
 * Marker view type for the status screen, adding nothing to BaseView.
 */
package com.caldarel.uav.ui.status.service;

import com.caldarel.uav.mvp.BaseView;

public interface StatusView extends BaseView {
}
