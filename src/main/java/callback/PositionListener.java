package callback;

import android.view.View;
import core.HighlightItem;

/**
 * Guide exposes its instance through getHighlightListener; it may be null.
 */
public interface PositionListener {
    void onPosition(View anchor, HighlightItem item);
}
