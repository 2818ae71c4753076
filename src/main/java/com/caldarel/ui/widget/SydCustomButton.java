/*
 * Compound view that inflates an image-and-text layout into itself, styling it from titleBarItem
 * attributes read once at construction. Every constructor funnels into the three-argument one,
 * which reads attributes before initView because initView applies the stored values. Later calls
 * change the image, its animation or the text through the views found there.
 */
package com.caldarel.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import util.Logger;

import com.caldarel.ui.IdRes;
import com.caldarel.ui.LayoutRes;
import com.caldarel.ui.SydImageView;
import com.caldarel.ui.SydTextView;
import com.caldarel.ui.StyleableRes;

public class SydCustomButton extends LinearLayout {

	private int backgroundRes;
	private String text;
	private int textSize;
	private int textColor;

	private SydTextView textView;
	private SydImageView imageView;

	private int selectorRes = 0;
	protected Context context;

	public SydCustomButton(Context context) {
		this(context, null);
	}

	public SydCustomButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SydCustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		TypedArray typedArray = this.context.obtainStyledAttributes(attrs, StyleableRes.titleBarItem);
		readAttributes(typedArray);
		initView();
	}

	private void readAttributes(TypedArray typedArray) {
		// Defaults are -1 for the image, size 7 and white text; the array is recycled once read,
		// so it cannot be used afterwards.
		backgroundRes = typedArray.getResourceId(StyleableRes.titleBarItem_titleBarBackgroundResId, -1);
		text = typedArray.getString(StyleableRes.titleBarItem_titleBarTextContent);
		textSize = typedArray.getInteger(StyleableRes.titleBarItem_titleBarTextSize, 7);
		textColor = typedArray.getColor(StyleableRes.titleBarItem_titleBarTextColorResId, getResources().getColor(android.R.color.white));
		typedArray.recycle();

	}
	@SuppressLint("ClickableViewAccessibility")
	protected void initView() {
		LayoutInflater.from(context).inflate(LayoutRes.layout_view_custom_button, this, true);

		LinearLayout parentLayout = findViewById(IdRes.ll_title_bar);

		imageView = findViewById(IdRes.siv_title_bar);
		textView = findViewById(IdRes.stv_title_bar_text);

		imageView.setImageResource(backgroundRes);
		textView.setText(text);
		textView.setTextColor(textColor);
		textView.setTextSize(textSize);

	}

	public void setSelectorImage(int res) {
		// Compared only with the last value passed here, starting at 0, so repeating a value logs
		// a warning and skips the reload.
		if (res == this.selectorRes) {
			Logger.w("SydTitleBarItem", "isSelector() src:", res);
		} else {
			imageView.setImageResource(res);
			this.selectorRes = res;
		}

	}

	public void playAnimation(Animation animation) {
		// The animation is attached only when none is attached yet, but the given one is started
		// either way.
		if (imageView.getAnimation() == null) {
			imageView.setAnimation(animation);
		}
		imageView.startAnimation(animation);
	}

	public void stopImageAnimation() {
		this.imageView.clearAnimation();
	}

	public void setText(String text) {
		// Stored as well as shown, keeping the field in step with the view.
		this.text = text;
		textView.setText(this.text);
	}

}
