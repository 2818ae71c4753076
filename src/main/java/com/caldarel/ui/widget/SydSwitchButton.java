/*
 * A checkbox subclass used as a switch. Its own listener interface receives the switch typed as
 * SydSwitchButton.
 */
package com.caldarel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.caldarel.ui.SydCheckBox;

/**
 * On/off switch. Its listener gets the switch itself, on taps and on setChecked alike.
 */
public class SydSwitchButton extends SydCheckBox {

    public SydSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnCheckedChangeListener extends CompoundButton.OnCheckedChangeListener {
        void onCheckedChanged(SydSwitchButton view, boolean isChecked);

        /**
         * This default method bridges the platform callback to the typed one. The cast assumes the
         * listener is only set on a SydSwitchButton, and anything else would throw
         * ClassCastException.
         */
        @Override
        default void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            onCheckedChanged((SydSwitchButton) buttonView, isChecked);
        }
    }
}
