/*
 * A slide-to-unlock bar that inflates a layout holding a draggable slide block, an image and a
 * hint text, styled from the SlideToUnlockView attributes. Attributes are read before the views
 * are built, because initViews applies the width, background, text, size and colour read from
 * them. Dragging the block shifts its margins by the finger's raw X movement and fades the hint by
 * how far the finger has moved. On release, a drag past the threshold animates the block forward,
 * swaps in the unlocked image and notifies the UnlockListener. Otherwise the block animates back
 * and the hint is shown again.
 */
package com.caldarel.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.Logger;
import app.ui.animate.AnimatorBuilder;
import app.ui.animate.AnimatorItem;
import app.view.compat.ViewCompat;

import com.caldarel.ui.IdRes;
import com.caldarel.ui.LayoutRes;
import com.caldarel.ui.StringRes;
import com.caldarel.ui.StyleableRes;
import com.caldarel.ui.util.DensityUtil;

public class SydSlideBar extends RelativeLayout {

  protected Context context;

  private RelativeLayout slideLayout;
  private ImageView slideImage;
  private TextView hintText;

  private int backgroundResId;
  private int slideImageWidth;
  private String textHint;
  private int textSize;
  private int textColor;
  private int unlockedImageResId;

  /**
   * lastX is the raw X of the previous event and drives the step-by-step margin shift; downX is
   * the raw X at touch-down, so offset is the total drag since then.
   */
  private int lastX;
  private int downX;
  private int offset;
  /**
   * 滑动宽度超过滑动后会解锁
   */
  private int threshold = 600;
  /**
   * Each touch event sets threshold to getWidth() times this ratio before using it, e.g. 1000 px
   * wide at 0.5 gives 500.
   */
  private float thresholdRatio = 0.5f;

  /**
   * 回调
   */
  private UnlockListener callBack;

  public SydSlideBar(Context context) {
    this(context, null);
  }

  public SydSlideBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  @SuppressLint("CustomViewStyleable") public SydSlideBar(Context context, AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.SlideToUnlockView);
    readAttributes(a);
    initViews();
  }

  /**
   * Alpha falls linearly with the drag: with threshold 500 and offset -200, alpha is 1 - 200/500 =
   * 0.6. At or beyond the threshold it is 0, which also covers a threshold of 0 without dividing
   * by zero.
   */
  private void updateHintAlpha(int offset) {
    if (Math.abs(offset) >= Math.abs(threshold)) {
      hintText.setAlpha(0f);
    } else {
      hintText.setAlpha(1f - 1f * Math.abs(offset) / Math.abs(threshold));
    }
  }

  private void readAttributes(TypedArray array) {
    // Defaults to 50 dp converted to pixels.
    slideImageWidth = (int) array.getDimension(StyleableRes.SlideToUnlockView_slideImageViewWidth,
        DensityUtil.dp2px(getContext(), 50f));
    array.getResourceId(StyleableRes.SlideToUnlockView_slideImageViewResId, -1);
    unlockedImageResId =
        array.getResourceId(StyleableRes.SlideToUnlockView_slideImageViewResIdAfter, -1);
    backgroundResId = array.getResourceId(StyleableRes.SlideToUnlockView_viewBackgroundResId, -1);
    textHint = array.getString(StyleableRes.SlideToUnlockView_textHint);
    textSize = array.getInteger(StyleableRes.SlideToUnlockView_textSize, 7);
    textColor = array.getColor(StyleableRes.SlideToUnlockView_textColorResId,
        getResources().getColor(android.R.color.white));
    thresholdRatio = array.getFloat(StyleableRes.SlideToUnlockView_slideThreshold, 0.5f);
    // The array must not be read after recycling, so this stays last.
    array.recycle();
  }

  /**
   * Animates slideLayout's translationX from the view's current translation to minus its left
   * margin over 200 ms. Once it stops, offset and hint alpha are reset.
   */
  private void animateBack(final View view) {
    MarginLayoutParams sLp = (MarginLayoutParams) view.getLayoutParams();

    AnimatorItem animatorItem = AnimatorBuilder.animate(slideLayout);
    animatorItem.translationX(ViewCompat.getTranslationX(view), -sLp.leftMargin);
    AnimatorBuilder build = animatorItem.setInterpolator(new AccelerateInterpolator());
    build.setDuration(200L);
    build.setStopListener(() -> {
        offset = 0;
        hintText.setAlpha(1.0f);
    });
    build.start();
  }

  /**
   * Target translation is bar width minus left margin minus image width, e.g. 1000 - 300 - 150 =
   * 550, reached in 100 ms. The image swaps only for a real resource id (default -1), and the
   * listener is called only if set.
   */
  private void animateUnlock(final View view) {
    MarginLayoutParams sLp = (MarginLayoutParams) view.getLayoutParams();

    AnimatorItem animatorItem = AnimatorBuilder.animate(slideLayout);
    animatorItem.translationX(ViewCompat.getTranslationX(view),
        slideLayout.getWidth() - sLp.leftMargin - slideImageWidth);
    AnimatorBuilder build = animatorItem.setInterpolator(new AccelerateInterpolator());
    build.setDuration(100L);
    build.setStopListener(() -> {
        offset = 0;
        hintText.setAlpha(0.0f);
        if (unlockedImageResId > 0) {
          slideImage.setImageResource(unlockedImageResId);
        }
        if (callBack != null) {
          callBack.onUnlock();
        }
    });
    build.start();
  }

  @SuppressLint("ClickableViewAccessibility") protected void initViews() {
    LayoutInflater.from(context).inflate(LayoutRes.layout_view_slide_to_unlock, this, true);
    slideLayout = findViewById(IdRes.rl_slide);
    slideImage = findViewById(IdRes.iv_slide);
    hintText = findViewById(IdRes.tv_hint);

    LayoutParams lp = (LayoutParams) slideImage.getLayoutParams();
    lp.width = slideImageWidth;
    slideImage.setLayoutParams(lp);

    if (backgroundResId > 0) slideLayout.setBackgroundResource(backgroundResId);

    MarginLayoutParams ltParams = (MarginLayoutParams) hintText.getLayoutParams();
    // A right margin equal to the image width keeps the hint text clear of that width.
    ltParams.setMargins(0, 0, slideImageWidth, 0);
    hintText.setLayoutParams(ltParams);

    hintText.setTextSize(DensityUtil.toTextSize(getContext(), textSize));
    hintText.setTextColor(textColor);
    // Falls back to the built-in hint string when the attribute is missing or empty.
    hintText.setText(TextUtils.isEmpty(textHint) ? context.getString(StringRes.hint) : textHint);

    slideLayout.setOnTouchListener((v, event) -> {
        this.threshold = (int) (getWidth() * thresholdRatio);

        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            lastX = (int) event.getRawX();
            downX = (int) event.getRawX();
            break;
          case MotionEvent.ACTION_MOVE:
            // dx is measured from the previous event, offset from touch-down: down at 100, then
            // moves to 130 and 160 give dx 30 each time and offset 60.
            int dx = (int) event.getRawX() - lastX;
            offset = (int) event.getRawX() - downX;
            MarginLayoutParams sLp = (MarginLayoutParams) v.getLayoutParams();
            int top = sLp.topMargin;
            int bottom = sLp.bottomMargin;
            // Left grows and right shrinks by the same dx, so the block moves without changing its
            // width.
            int left = sLp.leftMargin + dx;
            int right = sLp.rightMargin - dx;
            Logger.d("SydSlideBar", sLp.leftMargin, top, sLp.rightMargin,
                bottom, left, right, offset);
            sLp.setMargins(left, top, right, bottom);
            v.setLayoutParams(sLp);
            updateHintAlpha(offset);
            // Updated after the shift so that the next dx is measured from this event.
            lastX = (int) event.getRawX();
            break;
          case MotionEvent.ACTION_UP:
            // 当移动的举例超过某一阈值时，将锁释放掉
            Logger.e("SydSlideBar",
                "MotionEvent.ACTION_UP,之前移动的偏移值：" + ViewCompat.getTranslationY(v));
            // The comparison is strict and uses the absolute value, so drags in either direction
            // count, and a drag exactly at the threshold goes back.
            if (Math.abs(offset) > this.threshold) {
              animateUnlock(v);
            } else {
              animateBack(v);
            }
            break;
          default:
            Logger.e("SydSlideBar", "error");
            break;
        }
        // Consuming every event keeps MOVE and UP arriving after DOWN.
        return true;
    });
  }

  public interface UnlockListener {

    void onUnlock();
  }

  public UnlockListener getCallBack() {
    return callBack;
  }

  /**
   * With a null listener, unlocking still animates but notifies no one.
   */
  public void setCallBack(UnlockListener callBack) {
    this.callBack = callBack;
  }
}
