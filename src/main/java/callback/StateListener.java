package callback;

import core.HighlightItem;

/**
 * Receives the same HighlightItem on both the show and dismiss events.
 */
public interface StateListener {
    void onShown(HighlightItem item);
    void onDismissed(HighlightItem item);
}
