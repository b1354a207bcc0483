package unnamed;

/** Builds a dependency each time it is asked. */
public interface DependencyFactory<T> extends javax.inject.Provider<T> {
}
