package app.ui.animate;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Use this class to modify {@link View} components or make an animation
 * 
 * This class provide multiple animator set features within an animation set
 */
public class AnimatorBuilder{

	List<AnimatorItem> items = new ArrayList<>();
	
	/**
	 * Null means not applied; buildAnimatorSet passes on only the values that are non-null.
	 */
	Long duration = null;
    Long startDelay = null;
    Interpolator interpolator = null;
    
    AnimatorSet animatorSet;
    StartListener startListener;
    StopListener stopListener;
    
    View anchor = null;
    
    /**
     * These two fields link builders into a chain, and start() on a waiting builder starts its
     * predecessor instead.
     */
    AnimatorBuilder waitingFor = null;
    AnimatorBuilder nextSet = null;
    
    /**
     * Static constructor function
     * @param views {@link View}
     * @return animator object
     */
    public static AnimatorItem animate(View... views){
    	AnimatorBuilder animatorBuilder = new AnimatorBuilder();
        return animatorBuilder.addTarget(views);
    }
    
    /**
     * Add more views to this instance
     * @param views {@link View}
     * @return current animator object 
     */
    public AnimatorItem addTarget(View... views){
        AnimatorItem item = new AnimatorItem(this, views);
        items.add(item);
        return item;
    }

    /**
     * Set the duration
     * @param duration in ms
     * @return current {@link AnimatorBuilder} object
     */
    public AnimatorBuilder setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Set the interpolator
     * @param interpolator {@link Interpolator}
     * @return current {@link AnimatorBuilder} object
     */
    public AnimatorBuilder setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }
    
    /**
     * Set the stop listener, will be called when all added {@link #items} will be at their final value
     * @param stopListener {@link StopListener}
     * @return current {@link AnimatorBuilder} object
     */
    public AnimatorBuilder setStopListener(StopListener stopListener) {
        this.stopListener = stopListener;
        return this;
    }
    
    
    /**
     * Create the {@link AnimatorSet} object with all 
     * {@link Animator}s which was added
     * @return {@link AnimatorSet}
     */
    protected AnimatorSet buildAnimatorSet(){
    	List<Animator> selection = new ArrayList<>();
        for (AnimatorItem item : items) {
            // The selection follows item order, then property order within each item.
            selection.addAll(item.getAnimators());
        }
        
        // Anchor becomes the first target of the first started item; if none is started, an
        // earlier anchor is kept.
        if(!items.isEmpty()){
        	for (AnimatorItem item : items) {
				if(item.isStarted()){
					anchor = item.getTarget();
					break;
				}
			}
        }
        
        // A new set is built on every start, so settings changed after one start apply to the
        // next.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(selection);


        if (duration != null)
            animatorSet.setDuration(duration.longValue());

        if (startDelay != null)
            animatorSet.setStartDelay(startDelay.longValue());

        if (interpolator != null)
            animatorSet.setInterpolator(interpolator);

        // The startListener runs from onAnimationStart, while the stopListener and the chained next
        // builder run from onAnimationEnd.
        animatorSet.addListener(new AnimatorListenerAdapter() {
			
			@Override
			public void onAnimationCancel(Animator animation) {}

			@Override
			public void onAnimationStart(Animator animation) {
				if(startListener != null)
	            	startListener.onStart();
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if(stopListener != null)
	            	stopListener.onStop();
	            if(nextSet != null){
	            	// Clearing waitingFor first stops nextSet.start() from handing control
	            	// straight back to this builder.
	            	nextSet.waitingFor = null;
	            	nextSet.start();
	            }
			}
		});
                
        return animatorSet;
    }

    /**
     * Starts an animation with all {@link View} objects/methods added to this instance
     * @return current {@link AnimatorBuilder} object 
     */
    public AnimatorBuilder start(){
    	// Starts the predecessor; this builder then runs only when that one starts it from its
    	// listener.
    	if(waitingFor != null)
    		waitingFor.start();
    	else{
    		animatorSet = buildAnimatorSet();
    		if(anchor != null){
    			// With an anchor, the set starts on the anchor's next pre-draw pass instead of at
    			// once.
    			anchor.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					
					@Override
					public boolean onPreDraw() {
						animatorSet.start();
			 			// Removed after the first call so the set starts only once; returning
			 			// false skips drawing that frame.
			 			anchor.getViewTreeObserver().removeOnPreDrawListener(this); 
			 			return false;
					}
				});
    		}
    		else
    			animatorSet.start(); 		
    	}
    	return this;
    }
    
}
