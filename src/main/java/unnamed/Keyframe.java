/*
 * Describes one segment of an animated value: its start and end values, where it begins in a
 * composition, and how progress within it is eased. The three public constructors choose the
 * easing (one interpolator for the whole value, separate x and y interpolators for a point, or
 * none for a static keyframe), and all go through the private constructor. Start and end progress
 * convert frames into fractions of the composition from 0 to 1.
 */
package unnamed;

import android.graphics.PointF;
import android.view.animation.Interpolator;

/**
 * A value's change from startValue to endValue, beginning at startFrame. A static keyframe holds
 * one value over the whole composition. A keyframe with an x and a y interpolator eases the two
 * axes of a point separately.
 */
public class Keyframe<T> {
    public final Composition composition;
    public final T startValue;
    public final T endValue;
    /**
     * Null when the keyframe eases each axis separately or is static.
     */
    public final Interpolator interpolator;
    public final Interpolator xInterpolator;
    public final Interpolator yInterpolator;
    public final float startFrame;
    /** Null when the keyframe runs until the next one (or the end of the composition). */
    public final Float endFrame;
    /**
     * Not final, and null unless assigned after construction.
     */
    public PointF pathCp1;
    public PointF pathCp2;

    public Keyframe(Composition composition, T startValue, T endValue, Interpolator interpolator,
                    float startFrame, Float endFrame) {
        this(composition, startValue, endValue, interpolator, null, null, startFrame, endFrame);
    }

    public Keyframe(Composition composition, T startValue, T endValue, Interpolator xInterpolator,
                    Interpolator yInterpolator, float startFrame, Float endFrame) {
        this(composition, startValue, endValue, null, xInterpolator, yInterpolator, startFrame, endFrame);
    }

    public Keyframe(T value) {
        // The static form has no composition, so its start progress is 0 and its end progress is
        // 1, covering the whole animation.
        this(null, value, value, null, null, null, 0f, null);
    }

    private Keyframe(Composition composition, T startValue, T endValue, Interpolator interpolator,
                     Interpolator xInterpolator, Interpolator yInterpolator, float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public boolean isStatic() {
        // Also true for a keyframe built through another constructor with a null composition and
        // null interpolators.
        return composition == null && interpolator == null && xInterpolator == null && yInterpolator == null;
    }

    /** Where the keyframe starts in the composition, 0 to 1. */
    public float getStartProgress() {
        // For example, in a composition from frame 0 to 60, a startFrame of 15 gives 0.25.
        return composition == null ? 0f : composition.progressOf(startFrame);
    }

    /** Where the keyframe ends, 0 to 1; 1 when it has no end frame of its own. */
    public float getEndProgress() {
        return composition == null || endFrame == null ? 1f : composition.progressOf(endFrame);
    }
}
