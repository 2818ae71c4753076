/*
 * View contract for the developer screen that adds nothing to BaseView.
 */
package com.caldarel.uav.callback;

import com.caldarel.uav.mvp.BaseView;

public interface DeveloperView extends BaseView {
}
