package unnamed;

/** Settings a remote-config fetch gave. */
public interface ConfigSettings {
}
