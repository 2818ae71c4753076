/*
 * Single no-argument void method, so it can be supplied as a lambda.
 */
package app.ui.animate;

/**
 * Held by AnimatorBuilder and called from the set's listener when it is set.
 */
public interface StartListener {

	public void onStart();

}
