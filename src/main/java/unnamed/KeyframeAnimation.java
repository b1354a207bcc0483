/*
 * Plays a list of keyframes: setProgress stores an overall position, and getValue finds the
 * keyframe that covers it. It then turns the overall progress into progress inside that keyframe
 * and lets the subclass compute the value.
 */
package unnamed;

import java.util.List;

/**
 * Plays keyframes: {@link #setProgress} picks the keyframe that covers the progress (0 to 1), and
 * {@link #getValue} asks the subclass for the value inside it.
 */
public abstract class KeyframeAnimation {
    /**
     * Expected in start order, because the lookup stops at the first keyframe that starts later.
     */
    public final List<Keyframe> keyframes;
    private float progress;

    public KeyframeAnimation(List<Keyframe> keyframes) {
        this.keyframes = keyframes;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    /** The value at the current progress; null without keyframes. */
    public Object getValue() {
        if (keyframes.isEmpty()) {
            return null;
        }
        Keyframe current = keyframes.get(0);
        int index = 0;
        // Ends on the last keyframe starting at or before the progress; before the first
        // keyframe's start, the first keyframe is used and its progress is clamped to 0.
        for (int i = 1; i < keyframes.size() && keyframes.get(i).getStartProgress() <= progress; i++) {
            current = keyframes.get(i);
            index = i;
        }
        float end = current.endFrame == null && index + 1 < keyframes.size()
                ? keyframes.get(index + 1).getStartProgress() : current.getEndProgress();
        float start = current.getStartProgress();
        // Equal or reversed ends give 1, which avoids a division by zero. With keyframes starting
        // at 0 and 0.5 and no end frames, progress 0.75 picks the second keyframe, which ends at
        // 1, and gives 0.5.
        float keyframeProgress = end <= start ? 1f : (progress - start) / (end - start);
        return getValue(current, Math.max(0f, Math.min(1f, keyframeProgress)));
    }

    /** The value {@code keyframeProgress} (0 to 1) of the way through {@code keyframe}. */
    protected abstract Object getValue(Keyframe keyframe, float keyframeProgress);
}
