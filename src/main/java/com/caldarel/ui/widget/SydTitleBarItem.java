/*
 * A custom button with two thin setters: setIcon forwards to setSelectorImage and setLabel
 * forwards to setText.
 */
package com.caldarel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Status bar item: a SydCustomButton whose icon and label the status bar changes.
 */
public class SydTitleBarItem extends SydCustomButton {

	public SydTitleBarItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIcon(int res) {
		setSelectorImage(res);
	}

	public void setLabel(String text) {
		setText(text);
	}
}
