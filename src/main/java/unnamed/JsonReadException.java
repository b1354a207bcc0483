/*
 * The checked error for unreadable JSON; the two-argument form keeps the underlying exception as
 * its cause, as JsonReader does when it wraps one.
 */
package unnamed;

/** A JSON document that cannot be read: malformed, of an unexpected shape, or failing to read. */
public class JsonReadException extends Exception {
    public JsonReadException(String message) {
        super(message);
    }

    public JsonReadException(String message, Throwable cause) {
        super(message, cause);
    }
}
