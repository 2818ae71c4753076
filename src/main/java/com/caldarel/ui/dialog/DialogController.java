/*
 * Carries a dialog, its window and the ViewFinder for its content, and defines DialogParams, the
 * settings a builder collects before creating a dialog. DialogParams.apply pushes them onto a
 * controller in a fixed order: content view, then ViewFinder, then texts and click listeners by
 * view id, then window gravity, animation and size. setText and setClickListener go through the
 * ViewFinder, so they work only after setViewFinder has run.
 */
package com.caldarel.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class DialogController {

    private BaseDialog dialog;
    private Window window;
    private ViewFinder viewFinder;

    public DialogController(BaseDialog dialog, Window window) {
        this.dialog = dialog;
        this.window = window;
    }

    public BaseDialog getDialog() {
        return dialog;
    }

    public void setClickListener(int viewId, View.OnClickListener listener) {
        viewFinder.setOnClickListener(viewId, listener);

    }

    public void setText(int viewId, CharSequence text) {
        viewFinder.setText(viewId, text);
    }

    public void setViewFinder(ViewFinder viewFinder) {
        this.viewFinder = viewFinder;
    }

    public Window getWindow() {
        return window;
    }

    public static class DialogParams {
        public Context context;
        public int themeResId;

        public boolean cancelable = true;
        public DialogInterface.OnCancelListener onCancelListener;
        public DialogInterface.OnDismissListener onDismissListener;
        /**
         * Maps view id to text, applied with setText; ids with no matching view are skipped.
         */
        public SparseArray<CharSequence> textViews = new SparseArray<>();

        /**
         * Maps view id to click listener, attached the same way.
         */
        public SparseArray<View.OnClickListener> clickListeners = new SparseArray<>();

        public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        public int layoutId;
        public View customView;

        public DialogInterface.OnKeyListener onKeyListener;

        public int animation = 0;
        public int gravity = Gravity.CENTER;


        public DialogParams(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        public void apply(DialogController mController) {
            ViewFinder viewFinder = null;
            // A custom view takes precedence when both are set, since its finder replaces the one
            // built from the layout.
            if (layoutId != 0) {
                viewFinder = new ViewFinder(context, layoutId);
            }
            if (customView != null) {
                viewFinder = new ViewFinder();
                viewFinder.setView(customView);
            }

            // Neither a layout id nor a custom view leaves nothing to show, so creation fails
            // here.
            if (viewFinder == null) {
                throw new IllegalArgumentException("请设置布局setContentView()");
            }
            //设置布局
            mController.getDialog().setContentView(viewFinder.getView());
            // Must precede the loops below, which reach views through this finder.
            mController.setViewFinder(viewFinder);
            //设置文字
            int count = textViews.size();
            for (int i = 0; i < count; i++) {
                mController.setText(textViews.keyAt(i), textViews.valueAt(i));
            }

            //设置点击事件
            int clickSize = clickListeners.size();
            for (int i = 0; i < clickSize; i++) {
                mController.setClickListener(clickListeners.keyAt(i), clickListeners.valueAt(i));
            }

            //设置宽高
            Window window = mController.getWindow();

            window.setGravity(gravity);
            // 0 keeps whatever window animation the theme provides.
            if (animation != 0) {
                window.setWindowAnimations(animation);
            }
            // Width and height take effect only once the modified attributes are handed back
            // through setAttributes.
            WindowManager.LayoutParams params = window.getAttributes();

            params.width = width;
            params.height = height;

            window.setAttributes(params);
        }
    }
}
