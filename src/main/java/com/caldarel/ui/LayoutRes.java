/*
 * Constants copied from the app's R.layout entries for the slide-to-unlock view and the custom
 * button.
 */
package com.caldarel.ui;

import com.caldarel.uav.R;

/**
 * Layouts that the widgets in com.caldarel.ui.widget inflate into themselves.
 */
public final class LayoutRes {
	public static final int layout_view_slide_to_unlock = R.layout.layout_view_slide_to_unlock;
	public static final int layout_view_custom_button = R.layout.layout_view_custom_button;
}
