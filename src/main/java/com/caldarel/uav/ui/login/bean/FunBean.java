/*
 * Serializable list item holding a name, an optional picture, a randomly chosen flower icon value
 * and start/end margins. The constructor picks the flower once and sets both margins to 8 dp
 * converted to pixels with the application context, so that context must already exist. Margins,
 * name and picture can be changed later; the flower cannot.
 */
package com.caldarel.uav.ui.login.bean;

import android.graphics.drawable.Drawable;

import com.caldarel.uav.SydApplication;
import com.caldarel.uav.support.ScreenUtils;
import com.caldarel.uav.support.AppUtils;

import java.io.Serializable;

public class FunBean implements Serializable {
    private String name;
    /** Not serializable, so a deserialized bean has no picture. */
    private transient Drawable pic;
    /**
     * Set only by the constructor; there is no setter.
     */
    private int flower;
    /**
     * Stored in pixels, already converted from dp.
     */
    private int marginStart;
    private int marginEnd;

    public int getFlower() {
        return flower;
    }

    public int getMarginEnd() {
        return marginEnd;
    }

    public int getMarginStart() {
        return marginStart;
    }

    public String getName() {
        return name;
    }

    public Drawable getPic() {
        return pic;
    }

    public void setMarginEnd(int marginEnd) {
        this.marginEnd = marginEnd;
    }

    public void setMarginStart(int marginStart) {
        this.marginStart = marginStart;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic(Drawable pic) {
        this.pic = pic;
    }

    public FunBean(String name, Drawable pic) {
        this.name = name;
        this.pic = pic;
        this.flower = AppUtils.randomFlowerIcon();
        this.marginStart = ScreenUtils.dpToPx(SydApplication.getAppContext(), 8.0F);
        this.marginEnd = ScreenUtils.dpToPx(SydApplication.getAppContext(), 8.0F);
    }
}
