/*
 * Constants copied from the app's R.style entries, so that code in com.caldarel.ui can refer to
 * them.
 */
package com.caldarel.ui;

import com.caldarel.uav.R;

/**
 * The dialog theme and the window animation styles of BaseDialog.
 */
public final class DialogRes {
	public static final int dialog = R.style.dialog;
	public static final int dialog_scale_anim = R.style.dialog_scale_anim;
	public static final int dialog_from_bottom_anim = R.style.dialog_from_bottom_anim;
}
