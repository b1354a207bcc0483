package unnamed;

/** Coordinates the read and write scopes of sessions. */
public interface ScopeCoordinator {
}
