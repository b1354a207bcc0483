package unnamed;

import java.util.List;

/** Steps from value to value without interpolating: a keyframe's start value until its end. */
public class ValueKeyframeAnimation extends KeyframeAnimation {
    public ValueKeyframeAnimation(List<Keyframe> keyframes) {
        super(keyframes);
    }

    @Override
    protected Object getValue(Keyframe keyframe, float keyframeProgress) {
        if (keyframeProgress >= 1f && keyframe.endValue != null) {
            return keyframe.endValue;
        }
        return keyframe.startValue;
    }
}
