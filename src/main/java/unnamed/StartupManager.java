/*
 * Process-wide registry that runs ComponentInitializer classes at most once each and caches the
 * objects they create. discoverComponents reads the InitializationProvider's manifest metadata.
 * registerFromMetadata picks out the initializers marked for eager startup and runs them, and
 * resolveComponent runs any other initializer on demand. initializeRecursive builds an
 * initializer, runs its dependencies depth first, then stores the result of create in the shared
 * initialized map; a set of in-progress classes detects cycles.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.startup.InitializationProvider;
import androidx.startup.StartupException;
import androidx.tracing.Trace;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StartupManager
{
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    public static volatile StartupManager instance;
    /**
     * Guards creation of the singleton and also serializes resolveComponent.
     */
    public static final Object lock;
    public final Context context;
    /**
     * Initializer classes found in the metadata; isEagerlyInitialized checks membership here.
     */
    public final Set eagerlyInitialized;
    /**
     * Maps each initializer class to the object its create method returned.
     */
    public final Map initialized;
    
    static {
        lock = new Object();
    }
    
    public StartupManager(final Context context) {
        // Holds the application context rather than the caller's context.
        this.context = context.getApplicationContext();
        this.eagerlyInitialized = new HashSet();
        this.initialized = new HashMap();
    }
    
    public static StartupManager getInstance(final Context context) {
        // Only the first caller's context is used; later calls ignore their argument.
        if (StartupManager.instance == null) {
            synchronized (StartupManager.lock) {
                if (StartupManager.instance == null) {
                    StartupManager.instance = new StartupManager(context);
                }
            }
        }
        return StartupManager.instance;
    }
    
    public void discoverComponents() {
        try {
            Trace.beginSection("Startup");
            final ComponentName componentName = new ComponentName(this.context.getPackageName(), InitializationProvider.class.getName());
            // A provider missing from the manifest raises NameNotFoundException, which is rethrown
            // as an unchecked StartupException.
            this.registerFromMetadata(this.context.getPackageManager().getProviderInfo(componentName, PackageManager.GET_META_DATA).metaData);
        }
        catch (PackageManager.NameNotFoundException ex) {
            throw new StartupException(ex);
        }
        finally {
            Trace.endSection();
        }
    }
    
    // Metadata entries whose value matches the startup marker name initializer classes to run eagerly.
    public void registerFromMetadata(final Bundle bundle) {
        final String startupMarker = this.context.getString(StringResources.androidx_startup);
        if (bundle != null) {
            try {
                // One in-progress set is shared by every eager initialization in this pass.
                final HashSet<Class> set = new HashSet<Class>();
                final Iterator<String> iterator = bundle.keySet().iterator();
                while (true) {
                    final boolean hasNext = iterator.hasNext();
                    final Class<ComponentInitializer> clazz = ComponentInitializer.class;
                    if (!hasNext) {
                        break;
                    }
                    final String key = iterator.next();
                    // Only keys whose string value equals the marker count; other metadata entries
                    // are ignored.
                    if (startupMarker.equals(bundle.getString(key, null))) {
                        final Class<?> initializerClass = Class.forName(key);
                        // A class that is not a ComponentInitializer is skipped without error, but
                        // a class name that cannot be loaded throws.
                        if (clazz.isAssignableFrom(initializerClass)) {
                            this.eagerlyInitialized.add(initializerClass);
                        }
                    }
                }
                // Walks the whole eager set, including classes added by earlier calls; those
                // already built just return their cached object.
                final Iterator iterator2 = this.eagerlyInitialized.iterator();
                while (iterator2.hasNext()) {
                    this.initializeRecursive((Class)iterator2.next(), set);
                }
            }
            catch (ClassNotFoundException ex) {
                throw new StartupException(ex);
            }
        }
    }
    
    public Object resolveComponent(final Class clazz) {
        Object component;
        // Lookup and build happen under the lock, so two callers of this method cannot both build
        // the same component.
        synchronized (lock) {
            component = this.initialized.get(clazz);
            if (component == null) {
                component = this.initializeRecursive(clazz, new HashSet());
            }
        }
        return component;
    }
    
    // The set holds the classes currently being initialized, to detect dependency cycles.
    public final Object initializeRecursive(final Class clazz, final Set set) {
        final boolean enabled = Trace.isEnabled();
        try {
            if (enabled) {
                Trace.beginSection(clazz.getSimpleName());
            }
            // Example: A depends on B and B depends on A. A enters the set, then B does, then B's
            // dependency A is found in the set and this throws.
            if (set.contains(clazz)) {
                throw new IllegalStateException(String.format("Cannot initialize %s. Cycle detected.", clazz.getName()));
            }
            if (!this.initialized.containsKey(clazz)) {
                set.add(clazz);
                try {
                    // Requires an accessible no-argument constructor; any failure here, in a
                    // dependency or in create is wrapped in StartupException, including a nested
                    // cycle error.
                    final ComponentInitializer initializer = (ComponentInitializer)clazz.getDeclaredConstructor((Class<?>[])new Class[0]).newInstance(new Object[0]);
                    final List dependencies = initializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (final Class dependency : (List<Class>)dependencies) {
                            if (!this.initialized.containsKey(dependency)) {
                                // Dependencies are built before create runs, so they are already
                                // in the map when this initializer needs them.
                                this.initializeRecursive(dependency, set);
                            }
                        }
                    }
                    final Object component = initializer.create(this.context);
                    set.remove(clazz);
                    this.initialized.put(clazz, component);
                    return component;
                }
                catch (Throwable t) {
                    throw new StartupException(t);
                }
            }
            // A class that is already built returns its cached object, and no new initializer is
            // created.
            return this.initialized.get(clazz);
        }
        finally {
            Trace.endSection();
        }
    }
    
    public <T> T initializeComponent(final Class<? extends ComponentInitializer> clazz) {
        // The cast is unchecked; if T does not match the created object, the failure occurs where
        // the caller uses the result.
        return (T)this.resolveComponent(clazz);
    }
    
    public boolean isEagerlyInitialized(final Class<? extends ComponentInitializer> clazz) {
        return this.eagerlyInitialized.contains(clazz);
    }
}
