/*
 * Computes a child view's rectangle in the coordinates of a given ancestor by climbing the view
 * tree and adding up offsets.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ViewUtils {

    /**
     * Each level adds the view's hit-rect left and top, which is its offset inside its own parent.
     * Example: a child at left 10 in a container at left 40 inside the parent gives left 50. Right
     * and bottom then add the child's measured size.
     */
    public static Rect getRelativeRect(View parent, View child) {
        if (child == null || parent == null) {
            throw new IllegalArgumentException("parent and child can not be null .");
        }

        // decor stays null when the context is not an Activity, so the climb then stops only at
        // parent or at a null ancestor.
        View decor = null;
        Context context = child.getContext();

        if (context instanceof Activity) {
            decor = ((Activity) context).getWindow().getDecorView();
        }

        Rect foundRect = new Rect();
        Rect tempRect = new Rect();
        View tempView = child;

        // When child is the parent itself, the result is its own hit rect in its parent's
        // coordinates.
        if (tempView == parent) {
            tempView.getHitRect(foundRect);
            return foundRect;
        }

        while (tempView != decor && tempView != parent) {
            tempView.getHitRect(tempRect);
            if (!tempView.getClass().equals("NoSaveStateFrameLayout")) {

                foundRect.left += tempRect.left;
                foundRect.top += tempRect.top;

            }

            tempView = (View) tempView.getParent();
            // A null parent means the walk left the tree without meeting parent or decor.
            if (tempView == null) {
                throw new IllegalArgumentException("the view is not showing in the window!");
            }
            // When the next parent is a ViewPager, one level is skipped and its offset is not
            // added.
            if (tempView.getParent() != null && tempView.getParent() instanceof ViewPager) {
                tempView = (View) tempView.getParent();
            }

        }

        foundRect.right = foundRect.left + child.getMeasuredWidth();
        foundRect.bottom = foundRect.top + child.getMeasuredHeight();
        return foundRect;
    }

}
