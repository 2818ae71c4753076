/*
 * Emulates view transform properties below API level 11 by attaching to the view a zero-length
 * Animation whose effect persists. Setters store alpha, rotation, scale, translation and pivot,
 * and the framework calls applyTransformation, which builds a matrix from them. Each geometric
 * setter records the transformed bounds, updates the value, then invalidates the union of old and
 * new bounds in the parent, so both areas are redrawn. One instance per view is cached in a
 * weak-keyed map, and each instance holds its view only through a WeakReference.
 */
package app.view.compat.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ViewTransformAnimation extends Animation {
    /**
     * Parses the platform API level string; ViewCompat reads values from this class only when this
     * is true.
     */
    public static final boolean LEGACY_MODE = Integer.valueOf(Build.VERSION.SDK) < 11;

    /**
     * getInstance replaces a cached entry whose animation is no longer the one attached to its
     * view.
     */
    private static final WeakHashMap<View, ViewTransformAnimation> instances = new WeakHashMap<>();

    private final Camera camera = new Camera();
    private final WeakReference<View> viewRef;

    private float alpha = 1.0f;

    private float rotationX;
    private float rotationY;
    private float rotationZ;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float translationX;
    private float translationY;

    private float pivotX;
    private float pivotY;
    /**
     * Until a pivot setter runs, computeMatrix pivots around the view's centre; after either
     * setter both stored pivots are used, so an unset one counts as 0.
     */
    private boolean hasPivot;

    /**
     * bounds holds the transformed rectangle from before the latest change; tempBounds holds the
     * new one during invalidation.
     */
    private final RectF bounds = new RectF();
    private final RectF tempBounds = new RectF();
    private final Matrix matrix = new Matrix();

    private ViewTransformAnimation(View view) {
        // Zero duration with fill-after makes the transformation apply at once and stay after the
        // animation ends.
        setDuration(0);
        setFillAfter(true);

        view.setAnimation(this);
        viewRef = new WeakReference<>(view);
    }

    /**
     * @param view The target view.
     * @return An instance of a ViewTransformAnimation which can be used to apply transformations to this view by means
     *         of an Animation.
     */
    public static ViewTransformAnimation getInstance(View view) {
        ViewTransformAnimation instance = instances.get(view);

        // A replacement instance starts from default values, so properties set on the old one are
        // lost.
        if (instance == null || instance != view.getAnimation()) {
            instance = new ViewTransformAnimation(view);
            instances.put(view, instance);
        }

        return instance;
    }

    /**
     * Applies rotation, then scale, then translation. For scale with width 100, pivot 50 and
     * scaleX 2, the shift is -(50/100)*(200-100) = -50, so the pivot maps to 100-50 = 50 and stays
     * put.
     */
    private void computeMatrix(Matrix matrix, View view) {
        final float w = view.getWidth();
        final float h = view.getHeight();

        final float cx = hasPivot ? pivotX : w / 2f;
        final float cy = hasPivot ? pivotY : h / 2f;

        final float rx = rotationX;
        final float ry = rotationY;
        final float rz = rotationZ;
        if (rx != 0.0f || ry != 0.0f || rz != 0.0f) {
            final Camera camera = this.camera;

            camera.save();
            camera.rotateX(rx);
            camera.rotateY(ry);
            camera.rotateZ(-rz);
            camera.getMatrix(matrix);
            camera.restore();

            // Camera rotates around the origin; moving the pivot to the origin and back makes the
            // turn happen around the pivot.
            matrix.preTranslate(-cx, -cy);
            matrix.postTranslate(cx, cy);
        }

        final float sx = scaleX;
        final float sy = scaleY;
        if (sx != 1.0f || sy != 1.0f) {
            matrix.postScale(sx, sy);
            matrix.postTranslate(-(cx / w) * ((sx * w) - w), -(cy / h) * ((sy * h) - h));
        }

        matrix.postTranslate(translationX, translationY);
    }

    /**
     * Maps the view rectangle through a freshly reset matrix, then shifts it by left and top into
     * parent coordinates.
     */
    private void computeBounds(RectF bounds, View view) {
        bounds.set(0, 0, view.getWidth(), view.getHeight());

        final Matrix matrix = this.matrix;
        matrix.reset();
        computeMatrix(matrix, view);
        matrix.mapRect(bounds);

        bounds.offset(view.getLeft(), view.getTop());

        // Ensure that the bounds are correctly computed in both C.W and C.CW rotation
        if (bounds.right < bounds.left) {
            final float f = bounds.right;
            bounds.right = bounds.left;
            bounds.left = f;
        }
        if (bounds.bottom < bounds.top) {
            final float f = bounds.top;
            bounds.top = bounds.bottom;
            bounds.bottom = f;
        }
    }

    /**
     * Needs an attached view because the parent performs the invalidation.
     */
    private void invalidateBounds() {
        final View view = viewRef.get();
        if (view != null && view.getParent() != null) {
            final RectF bounds = tempBounds;
            // The new bounds are then united with the saved ones. Rounding outward, with floor for
            // left and top and ceil for right and bottom, covers partly covered pixels.
            computeBounds(bounds, view);

            // make sure we also invalidate the current bounds
            bounds.union(this.bounds);

            // this will invalidate the transformed version of the bounds
            ((View) view.getParent()).invalidate(
                    (int) Math.floor(bounds.left),
                    (int) Math.floor(bounds.top),
                    (int) Math.ceil(bounds.right),
                    (int) Math.ceil(bounds.bottom));
        }
    }

    private void saveBounds() {
        final View view = viewRef.get();
        if (view != null) {
            computeBounds(bounds, view);
        }
    }

    public float getAlpha() {
        return alpha;
    }

    /**
     * Alpha leaves the bounds unchanged, so invalidating the view itself is enough.
     */
    public void setAlpha(float alpha) {
        if (this.alpha != alpha) {
            this.alpha = alpha;
            final View view = viewRef.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }

    /**
     * Ignores interpolatedTime because the values are fixed; writes alpha and the matrix into the
     * Transformation.
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final View view = viewRef.get();
        if (view != null) {
            t.setAlpha(alpha);
            computeMatrix(t.getMatrix(), view);
        }
    }

    public float getPivotX() {
        return pivotX;
    }

    public void setPivotX(float pivotX) {
        // The first call runs even for value 0 because it switches from the centred default; after
        // setPivotX(10) on a 100x100 view the pivot is (10, 0), not (10, 50).
        if (!hasPivot || this.pivotX != pivotX) {
            saveBounds();
            hasPivot = true;
            this.pivotX = pivotX;
            invalidateBounds();
        }
    }

    public float getPivotY() {
        return pivotY;
    }

    public void setPivotY(float pivotY) {
        if (!hasPivot || this.pivotY != pivotY) {
            saveBounds();
            hasPivot = true;
            this.pivotY = pivotY;
            invalidateBounds();
        }
    }

    public float getRotationZ() {
        return rotationZ;
    }

    public void setRotationZ(float rotationZ) {
        if (this.rotationZ != rotationZ) {
            saveBounds();
            this.rotationZ = rotationZ;
            invalidateBounds();
        }
    }

    public float getRotationX() {
        return rotationX;
    }

    public void setRotationX(float rotationX) {
        if (this.rotationX != rotationX) {
            saveBounds();
            this.rotationX = rotationX;
            invalidateBounds();
        }
    }

    public float getRotationY() {
        return rotationY;
    }

    public void setRotationY(float rotationY) {
        if (this.rotationY != rotationY) {
            saveBounds();
            this.rotationY = rotationY;
            invalidateBounds();
        }
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        if (this.scaleX != scaleX) {
            saveBounds();
            this.scaleX = scaleX;
            invalidateBounds();
        }
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        if (this.scaleY != scaleY) {
            saveBounds();
            this.scaleY = scaleY;
            invalidateBounds();
        }
    }

    public int getScrollX() {
        final View view = viewRef.get();
        return view == null ? 0 : view.getScrollX();
    }

    public void setTranslationX(float translationX) {
        if (this.translationX != translationX) {
            saveBounds();
            this.translationX = translationX;
            invalidateBounds();
        }
    }

    public int getScrollY() {
        final View view = viewRef.get();
        return view == null ? 0 : view.getScrollY();
    }

    public void setTranslationY(float translationY) {
        if (this.translationY != translationY) {
            saveBounds();
            this.translationY = translationY;
            invalidateBounds();
        }
    }

    public float getTranslationX() {
        return translationX;
    }

    /**
     * Converts an absolute position into a translation: with left 30 and x 50, translationX
     * becomes 20.
     */
    public void setX(final float x) {
        final View view = viewRef.get();
        if (view != null) {
            setTranslationX(x - view.getLeft());
        }
    }

    public float getTranslationY() {
        return translationY;
    }

    public void setY(final float y) {
        final View view = viewRef.get();
        if (view != null) {
            setTranslationY(y - view.getTop());
        }
    }

    /**
     * Returns left plus translation, or 0 once the view has been collected.
     */
    public float getX() {
        final View view = viewRef.get();
        return view == null ? 0.0f : view.getLeft() + translationX;
    }

    public float getY() {
        final View view = viewRef.get();
        return view == null ? 0.0f : view.getTop() + translationY;
    }

}
