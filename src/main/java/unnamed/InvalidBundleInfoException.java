/*
 * A checked exception, so code that reads bundle info must handle a missing-field failure.
 */
package unnamed;

/** Bundle info that lacks a required field. */
public class InvalidBundleInfoException extends Exception {
    public InvalidBundleInfoException(String message) {
        super(message);
    }
}
