package guide;

import android.graphics.RectF;
import android.view.View;

/**
 * 高亮背景部分的基础类。
 */
public interface Highlight {

    /**
     * Component.computeMargins passes its parent view here and positions against the result.
     */
    RectF getHighlightRect(View parent);
    float getRadius();
    Shape getShape();
    HighlightOptions getOptions();
    int getOrder();

    // The type of shape will highlight on.
    enum Shape {
        CIRCLE, RECTANGLE, OVAL, ROUND_RECTANGLE
    }

}
