/*
 * Constants copied from the app's R.id entries, so that the widgets in com.caldarel.ui can find
 * their child views by id.
 */
package com.caldarel.ui;

import com.caldarel.uav.R;

/**
 * View ids inside the LayoutRes layouts.
 */
public final class IdRes {
	public static final int rl_slide = R.id.rl_slide;
	public static final int iv_slide = R.id.iv_slide;
	public static final int tv_hint = R.id.tv_hint;
	public static final int ll_title_bar = R.id.ll_title_bar;
	public static final int siv_title_bar = R.id.siv_title_bar;
	public static final int stv_title_bar_text = R.id.stv_title_bar_text;
}
