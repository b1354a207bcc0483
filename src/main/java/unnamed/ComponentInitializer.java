package unnamed;

import androidx.startup.Initializer;

/**
 * A component StartupManager creates once, after the initializers {@link #dependencies()} names; implementations need
 * a public no-argument constructor. The same two methods as androidx.startup's Initializer, which it is.
 */
public interface ComponentInitializer<T> extends Initializer<T> {
}
