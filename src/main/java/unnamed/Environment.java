/*
 * Each environment holds its own base URL, shared by the whole process because each enum constant
 * exists only once.
 */
package unnamed;

/** The bundle server's environments. The override advertiser id is honoured only in SANDBOX. */
public enum Environment {
    SANDBOX, PRODUCTION;

    /**
     * Volatile so that a URL set on one thread is seen by the others; it stays null until set.
     */
    private volatile String baseUrl;

    /** The bundle server's base URL for this environment, ending in "/"; the host sets it. */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
