// Stand-in for androidx.cardview.widget.CardView (cardview is an AAR only): a FrameLayout holding the card's content.
package androidx.cardview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {

    /**
     * Only the inflation constructor exists here; the library card also draws rounded corners,
     * elevation and its own background, which this does not.
     */
    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
