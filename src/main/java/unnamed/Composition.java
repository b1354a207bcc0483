/*
 * Holds an animation's frame range and frame rate, and turns a frame number into a fraction of
 * that range.
 */
package unnamed;

/** The frame range an animation's keyframes lie in, and its frame rate. */
public class Composition {
    public final float startFrame;
    public final float endFrame;
    public final float frameRate;

    public Composition(float startFrame, float endFrame, float frameRate) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.frameRate = frameRate;
    }

    /** Where {@code frame} lies between the start and end frames, 0 to 1. */
    public float progressOf(float frame) {
        // Frame 30 in a range of 0 to 60 gives 0.5; frames outside the range give values below 0
        // or above 1.
        return (frame - startFrame) / (endFrame - startFrame);
    }
}
