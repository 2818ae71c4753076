package app.ui.animate;

import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one animator per target per property; the builder merges these lists when it builds the
 * set.
 */
public class AnimatorItem {
	
	private final List<Animator> animators = new ArrayList<Animator>();
	private final View[] targets;
	
	protected boolean scaleDp = false;
	protected boolean started;
	
	private final AnimatorBuilder builder;
	
	public AnimatorItem(AnimatorBuilder builder, View... targets) {
		this.builder = builder;
		this.targets = targets;
	}

	/**
	 * Convert dp to pixels
	 */
	protected float toPixels(float d){
		// Uses the first target's density for all targets, so density 2.0 turns 8dp into 16px;
		// throws if there are no targets.
		return d * targets[0].getContext().getResources().getDisplayMetrics().density; 
	}
	
	/**
	 * Add animation to an property for all added views
	 * @return {@link AnimatorItem}
	 */
	public AnimatorItem addProperty(String propertyName,float...values){
		for(View target:targets){
			// Each target gets its own entry, so three views and one property add three animators.
			animators.add(ObjectAnimator.ofFloat(target, propertyName, scaleValues(values)));
		}
		return this;
	}
	
	/**
	 * Set the interpolator
	 * @return {@link AnimatorBuilder}
	 */
	public AnimatorBuilder setInterpolator(Interpolator interpolator){
		builder.setInterpolator(interpolator);
		return builder;
	}

	/**
	 * @return {@link Animator} objects created with this object
	 */
	protected List<Animator> getAnimators() {
		return animators;
	}
	
	/**
	 * Scale values to pixels if {@link #scaleDp} is enable
	 * @param values which should get scaled
	 * @return scaled values as float array
	 */
	protected float[] scaleValues(float... values){
		// Without scaleDp, the caller's array is returned as it is, not copied.
		if(!scaleDp) return values;
        float[] res = new float[values.length];
        for(int i = 0; i < values.length; i ++){
            res[i] = toPixels(values[i]);
        }
        return res;
	}
	
	/**
	 * @return first {@link View} instance which was added with {@link AnimatorBuilder#addTarget(View...)}
	 */
	public View getTarget(){
		// Throws if the item was created with no views.
		return targets[0];
	}
	
	/**
	 * Animate an translationX property
	 * @see #addProperty(String, float...)
	 */
	public AnimatorItem translationX(float... values){
		return addProperty("translationX", values);
	}
	
	/**
	 * @return started state
	 */
	public boolean isStarted() {
		return started;
	}
	
}
