/*
 * Declares no members of its own, so it carries BaseView's contract under this name.
 */
package com.caldarel.uav.link;

import com.caldarel.uav.mvp.BaseView;

public interface LinkCallbacks extends BaseView {
}
