/*
 * Callback that draws into a canvas within the given rectangle.
 */
package callback;

import android.graphics.Canvas;
import android.graphics.RectF;

public interface Painter {
    void draw(Canvas canvas, RectF f);
}
