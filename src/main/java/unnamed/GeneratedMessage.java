/*
 * Keeps a process-wide registry of default instances of generated message classes, filled by each
 * class as it registers itself. A lookup that misses loads the class so that it can register
 * first.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of generated message classes. Each subclass registers its default instance (usually in a
 * static initializer) and answers {@link #dynamicMethod} calls, such as building its MessageInfo.
 */
public abstract class GeneratedMessage {
    public static final int BUILD_MESSAGE_INFO = 3;

    /**
     * Concurrent because registrations run in static initializers, on whatever thread first loads
     * each class.
     */
    private static final Map<Class<?>, GeneratedMessage> defaultInstances = new ConcurrentHashMap<>();

    public static <T extends GeneratedMessage> void registerDefaultInstance(Class<T> cls, T instance) {
        // A second registration for the same class replaces the first.
        defaultInstances.put(cls, instance);
    }

    /** The registered default instance; loading the class first runs its static registration. */
    public static <T extends GeneratedMessage> T getDefaultInstance(Class<T> cls) {
        GeneratedMessage instance = defaultInstances.get(cls);
        if (instance == null) {
            try {
                // Passing true runs the static initializer, which is expected to register the
                // instance; a class that is already initialized runs nothing again.
                Class.forName(cls.getName(), true, cls.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Class initialization cannot fail.", e);
            }
            instance = defaultInstances.get(cls);
        }
        if (instance == null) {
            // Reached when the class loaded but never registered an instance.
            throw new IllegalStateException("No default instance registered for " + cls.getName());
        }
        return cls.cast(instance);
    }

    /**
     * The method codes include BUILD_MESSAGE_INFO, and what the arguments mean depends on the
     * code.
     */
    protected abstract Object dynamicMethod(int method, Object arg0, Object arg1);
}
