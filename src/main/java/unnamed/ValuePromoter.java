/*
 * Abstract hook, reachable through a shared static instance, that promotes a name read by a
 * JsonInputReader into a value.
 */
package unnamed;

public abstract class ValuePromoter {
    public static ValuePromoter INSTANCE;
    
    public abstract void promoteNameToValue(final JsonInputReader reader);
}
