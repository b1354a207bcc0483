/*
 * One shared zero-length String array, so callers need not allocate new empty ones.
 */
package unnamed;

public final class ArrayUtils {
    public static final String[] EMPTY_STRING_ARRAY = new String[0];
}
