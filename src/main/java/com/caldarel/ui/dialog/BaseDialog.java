/*
 * Dialog assembled by a nested Builder that gathers settings into DialogParams. create makes a
 * fresh BaseDialog and has the params lay out its content, texts, click listeners and window
 * through that dialog's DialogController. The Builder keeps one dialog, assigned only by show;
 * cancel, dismiss and setCanceledOnTouchOutside act on that dialog and return it, or return null
 * before the first show.
 */
package com.caldarel.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.caldarel.ui.DialogRes;

public class BaseDialog extends Dialog {

    private DialogController controller;

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // Built after super so getWindow returns this dialog's window; Builder.create reads this
        // field directly to apply the params.
        controller = new DialogController(this, getWindow());

    }



    public static class Builder {
        private final DialogController.DialogParams params;
        private BaseDialog dialog;

        public Builder(Context context) {
            this(context, DialogRes.dialog);
        }

        public Builder(Context context, int themeResId) {
            params = new DialogController.DialogParams(context, themeResId);
        }

        public Builder setScaleAnimation() {
            params.animation = DialogRes.dialog_scale_anim;
            return this;
        }

        /**
         * Both go into the window's layout params during apply; each defaults to WRAP_CONTENT.
         */
        public Builder setSize(int width, int height) {
            params.width = width;
            params.height = height;
            return this;
        }


        public Builder setCustomView(View customView) {
            params.customView = customView;
            // Clearing the layout id stops apply from inflating a layout that the custom view
            // would replace anyway.
            params.layoutId = 0;
            return this;
        }

        public Builder setFromBottom(boolean fromBottom) {
            if (fromBottom) {
                params.animation = DialogRes.dialog_from_bottom_anim;
            }
            // Gravity becomes BOTTOM whatever the argument; the flag only decides whether the
            // slide animation is set.
            params.gravity = Gravity.BOTTOM;

            return this;
        }

        public Builder setCentered(boolean isCentered) {
            if (isCentered) {
                params.animation = DialogRes.dialog_from_bottom_anim;
            }
            // Gravity becomes CENTER whatever the argument; the flag only decides whether an
            // animation is set.
            params.gravity = Gravity.CENTER;

            return this;
        }

        public BaseDialog cancel() {
            if (dialog != null) {
                dialog.cancel();
            }
            return dialog;
        }

        public BaseDialog create() {
            BaseDialog baseDialog = new BaseDialog(params.context, params.themeResId);
            params.apply(baseDialog.controller);
            baseDialog.setCancelable(params.cancelable);

            // A cancelable dialog is still kept open on touches outside it, so only the back key
            // cancels it.
            if (params.cancelable) {
                baseDialog.setCanceledOnTouchOutside(false);
            }
            baseDialog.setOnCancelListener(params.onCancelListener);
            baseDialog.setOnDismissListener(params.onDismissListener);

            // Only a non-null key listener is set.
            if (params.onKeyListener != null) {
                baseDialog.setOnKeyListener(params.onKeyListener);
            }
            return baseDialog;
        }

        public BaseDialog setCanceledOnTouchOutside(boolean cancelable) {
            if (dialog != null) {
                dialog.setCanceledOnTouchOutside(cancelable);
            }
            return dialog;
        }

        public BaseDialog dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
            return dialog;
        }

        public BaseDialog getDialog() {
            return dialog;
        }

        /**
         * Every call dismisses and drops the held dialog and builds a new one, so builder changes
         * made since the last show take effect.
         */
        public BaseDialog show() {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            if (dialog == null) {
                dialog = create();
            }
            if (!dialog.isShowing()) {
                dialog.show();
            }
            return dialog;
        }

    }
}
