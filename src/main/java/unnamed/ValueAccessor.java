/*
 * Abstract pair of operations: write a value, and read a value from a target object.
 */
package unnamed;

public abstract class ValueAccessor {
    public abstract void write(final Object value);
    
    public abstract Object read(final Object target);
}
