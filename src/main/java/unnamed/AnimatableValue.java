/*
 * Abstract holder of a keyframe list, stored by reference, from which each subclass builds its own
 * animation.
 */
package unnamed;

import java.util.List;

/** A value given by keyframes, which builds the animation that plays them. */
public abstract class AnimatableValue {
    public final List<Keyframe> keyframes;

    public AnimatableValue(List<Keyframe> keyframes) {
        this.keyframes = keyframes;
    }

    public abstract KeyframeAnimation createAnimation();
}
