/*
 * Supplies schema information for each message class; isSupported tells which classes it can
 * describe.
 */
package unnamed;

/** Gives the schema information of message classes. */
public interface MessageInfoProvider {
    boolean isSupported(Class<?> cls);

    MessageInfo messageInfoFor(Class<?> cls);
}
