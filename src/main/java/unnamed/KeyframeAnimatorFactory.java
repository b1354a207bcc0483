/*
 * Holds a keyframe list and builds a ValueKeyframeAnimation over those same keyframes when an
 * animation is requested.
 */
package unnamed;

import java.util.List;

public class KeyframeAnimatorFactory extends AnimatableValue {

    public KeyframeAnimatorFactory(List<Keyframe> keyFrames) {
        super(keyFrames);
    }

    @Override
    public KeyframeAnimation createAnimation() {
        return new ValueKeyframeAnimation(keyframes);
    }
}
