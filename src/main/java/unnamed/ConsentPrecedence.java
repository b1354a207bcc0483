/*
 * Decides whether a consent setting from one source may replace one from another, by comparing
 * their numeric source codes.
 */
package unnamed;

/**
 * Which consent source may replace another. The order is read off the source codes of
 * ConsentStatusMap.setStatusFromCode (-30 TCF, -20/0 API, -10 MANIFEST, 30 INITIALIZATION): the lower code ranks higher.
 */
public final class ConsentPrecedence {
    /** A proposed source of equal or higher precedence (an equal or lower code) may replace the stored one. */
    public static boolean canOverride(int proposed, int stored) {
        // A TCF value (-30) may replace a MANIFEST one (-10), but not the other way round; equal
        // codes always may.
        return proposed <= stored;
    }
}
