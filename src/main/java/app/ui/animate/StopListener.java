package app.ui.animate;

/**
 * AnimatorBuilder calls this before it starts any chained next builder.
 */
public interface StopListener {

	/**
	 * Will be called if an animation is complete/not canceled
	 */
	public void onStop();
	
}
