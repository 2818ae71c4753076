package com.caldarel.uav.ui.video.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

@SuppressLint("AppCompatCustomView")
public class ReSpinner extends Spinner {
    public ReSpinner(Context context)
    {
        super(context);
    }

    public ReSpinner(Context context, AttributeSet attr)
    {
        super(context, attr);
    }

    public ReSpinner(Context context, AttributeSet attr, int defStyle)
    {
        super(context, attr, defStyle);
    }


    @Override
    public boolean performClick() {

        return super.performClick();
    }



    @Override
    public void setSelection(int position, boolean animate)
    {
        // Compared before calling super, because super moves the selected position to the new one.
        boolean sameSelected=position==getSelectedItemPosition();
        super.setSelection(position, animate);
        if(sameSelected) {
            //Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
            if (getOnItemSelectedListener() != null)
                getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
    @Override
    public void setSelection(int position)
    {
        // Compared before calling super, because super moves the selected position to the new one.
        boolean sameSelected=position==getSelectedItemPosition();
        super.setSelection(position);
        if(sameSelected) {
            //Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
            if (getOnItemSelectedListener() != null)
                getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }

    }

    public void setDropDownMenuShown(boolean isShown){
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
