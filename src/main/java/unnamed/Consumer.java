/*
 * The callback a producer calls with each new result and its status code.
 */
package unnamed;

/** Receives a producer's results, each with its status. */
public interface Consumer {
    void onNewResult(Object result, int status);
}
