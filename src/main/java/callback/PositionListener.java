/*
 * Callback that receives an anchor view together with its Highlight.
 */
package callback;

import android.view.View;
import guide.Highlight;

public interface PositionListener {
    void onPosition(View anchor, Highlight item);
}
