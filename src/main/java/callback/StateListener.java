package callback;

import guide.Highlight;

/**
 * Receives the same Highlight on both the show and dismiss events.
 */
public interface StateListener {
    void onShown(Highlight item);
    void onDismissed(Highlight item);
}
