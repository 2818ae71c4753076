/*
 * Reads a view's X or Y translation. Below API level 11 it goes through
 * ViewTransformAnimation.getInstance, which may attach a new animation to the view; otherwise it
 * asks the View itself.
 */
package app.view.compat;

import android.view.View;

import app.view.compat.anim.ViewTransformAnimation;

public final class ViewCompat {

    public static float getTranslationX(View view) {
        return ViewTransformAnimation.LEGACY_MODE ? ViewTransformAnimation.getInstance(view).getTranslationX() :
                ViewCompatBaseImpl.getTranslationX(view);
    }

    public static float getTranslationY(View view) {
        return ViewTransformAnimation.LEGACY_MODE ? ViewTransformAnimation.getInstance(view).getTranslationY() :
                ViewCompatBaseImpl.getTranslationY(view);
    }

    private static final class ViewCompatBaseImpl {
        static float getTranslationX(View view) {
            return view.getTranslationX();
        }


        static float getTranslationY(View view) {
            return view.getTranslationY();
        }
    }
}
