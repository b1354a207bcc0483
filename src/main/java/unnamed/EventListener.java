/*
 * Receives status reports with a numeric code, and plain text messages.
 */
package unnamed;

public interface EventListener {
    void reportStatus(String status, int code);
    void reportMessage(String message);
}
