/*
 * Combines four floats into one hash with Arrays.hashCode.
 */
package unnamed;

import java.util.Arrays;

public final class HashUtils {
    /** Equal values give equal hashes; each value's bits take part. */
    public static int hashFor(float a, float b, float c, float d) {
        // Arrays.hashCode uses floatToIntBits, so 0.0 and -0.0 hash differently while every NaN
        // hashes the same.
        return Arrays.hashCode(new float[]{a, b, c, d});
    }
}
