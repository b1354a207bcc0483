/*
 * Read-only view of a fetch: its settings, fetch time in milliseconds and last status.
 */
package unnamed;

public interface ConfigFetchResult {
    ConfigSettings getConfigSettings();

    long getFetchTimeMillis();

    int getLastFetchStatus();
}
