/*
 * Constants copied from the app's R.styleable entries for the slide-to-unlock view and the title
 * bar item. Each int[] is the attribute set to pass to obtainStyledAttributes. Each int that
 * follows it is an index into the TypedArray returned for that set, not a resource id.
 */
package com.caldarel.ui;

import com.caldarel.uav.R;

/**
 * Styleables of the widgets in com.caldarel.ui.widget, as aapt numbers them in R.
 */
public final class StyleableRes {
	/**
	 * These must be read with SlideToUnlockView as the attribute set. For example,
	 * SlideToUnlockView_textSize is the position of textSize in that array.
	 */
	public static final int[] SlideToUnlockView = R.styleable.SlideToUnlockView;
	public static final int SlideToUnlockView_slideImageViewWidth = R.styleable.SlideToUnlockView_slideImageViewWidth;
	public static final int SlideToUnlockView_slideImageViewResId = R.styleable.SlideToUnlockView_slideImageViewResId;
	public static final int SlideToUnlockView_slideImageViewResIdAfter = R.styleable.SlideToUnlockView_slideImageViewResIdAfter;
	public static final int SlideToUnlockView_viewBackgroundResId = R.styleable.SlideToUnlockView_viewBackgroundResId;
	public static final int SlideToUnlockView_textHint = R.styleable.SlideToUnlockView_textHint;
	public static final int SlideToUnlockView_textSize = R.styleable.SlideToUnlockView_textSize;
	public static final int SlideToUnlockView_textColorResId = R.styleable.SlideToUnlockView_textColorResId;
	public static final int SlideToUnlockView_slideThreshold = R.styleable.SlideToUnlockView_slideThreshold;

	/**
	 * These index into titleBarItem, the attribute array passed when the title bar item reads its
	 * XML attributes.
	 */
	public static final int[] titleBarItem = R.styleable.titleBarItem;
	public static final int titleBarItem_titleBarBackgroundResId = R.styleable.titleBarItem_titleBarBackgroundResId;
	public static final int titleBarItem_titleBarTextContent = R.styleable.titleBarItem_titleBarTextContent;
	public static final int titleBarItem_titleBarTextSize = R.styleable.titleBarItem_titleBarTextSize;
	public static final int titleBarItem_titleBarTextColorResId = R.styleable.titleBarItem_titleBarTextColorResId;
}
