// Stand-in for the measurement service's config flag names.
package unnamed;

public final class ConfigFlags {
    public static final String RETRY_TRIGGER_URIS = "retry_trigger_uris";
}
