/*
 * Lets subclasses handle only the animation's end: repeat and start do nothing, and onAnimationEnd
 * stays abstract.
 */
package callback;

import android.view.animation.Animation;

public abstract class AnimationListenerAdapter implements Animation.AnimationListener {
    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationStart(Animation animation) {}
}
