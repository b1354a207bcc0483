package unnamed;

/** The work done inside a read scope. */
public interface ScopeReadBlock {
}
