/*
 * Base for types that wrap a byte array, kept by reference and not copied.
 */
package unnamed;

/** Holds a byte array. */
public abstract class BaseBytes {
    public final byte[] data;

    protected BaseBytes(byte[] data) {
        this.data = data;
    }
}
