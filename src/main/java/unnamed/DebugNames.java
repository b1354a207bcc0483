/*
 * Gives short identifiers for debug output: the runtime class's simple name and the identity hash
 * in hex.
 */
package unnamed;

public final class DebugNames {
    public static String getClassSimpleName(Object o) {
        return o.getClass().getSimpleName();
    }

    public static String getHexAddress(Object o) {
        // This is the identity hash, not a memory address, and distinct objects can share it.
        return Integer.toHexString(System.identityHashCode(o));
    }
}
