/*
 * A Highlight for one anchor view. Its rectangle is the anchor's bounds measured relative to the
 * given parent, and its radius is half the anchor's larger side. The shape and options are
 * returned as they were set, and the order is always -1.
 */
package guide;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import util.ViewUtils;

/**
 * Highlight around one anchor view, in the coordinates of the view it is asked for. The corner
 * radii are not kept: nothing draws the highlight's outline.
 */
public class GuideHighlight implements Highlight {
    private final View anchor;
    private final Shape shape;
    private HighlightOptions options;

    public GuideHighlight(View anchor, Shape shape, int roundRectRx, int roundRectRy) {
        this.anchor = anchor;
        this.shape = shape;
    }

    public void setOptions(HighlightOptions options) {
        this.options = options;
    }

    @Override
    public RectF getHighlightRect(View parent) {
        // This is recomputed on every call, so it follows the anchor's current position and size.
        Rect rect = ViewUtils.getRelativeRect(parent, anchor);
        return new RectF(rect);
    }

    @Override
    public float getRadius() {
        // Half of the larger side. For example, an 80×40 anchor gives a radius of 40.
        return Math.max(anchor.getWidth() / 2f, anchor.getHeight() / 2f);
    }

    @Override
    public Shape getShape() {
        return shape;
    }

    @Override
    public HighlightOptions getOptions() {
        return options;
    }

    @Override
    public int getOrder() {
        return -1;
    }
}
