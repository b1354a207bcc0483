/*
 * Entry point for loading bundles: load starts a BundleLoader on a new thread and returns it at
 * once, while initLocal returns a usable bundle synchronously. initLocal reads saved state through
 * BundlePreferences, falls back to the assets through BundleStorage, and saves what it unpacked so
 * that the next call takes the fast path.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * The bundle loader's facade: bundle types, the listener that hears the outcome, the loaded bundle, the start
 * ({@link #load}) and the local fallback ({@link #initLocal}).
 */
public final class BundleLib {
    public enum BundleType { ZIP, FILE }

    /** Anything that takes the loader's log lines. */
    public interface Log {
        void log(String tag, String msg);
    }

    public interface Listener extends Log {
        void logError(Exception e);

        void onFinished(LoadedBundle bundle);

        void onNoBundleFound();
    }

    public static final class LoadedBundle {
        private final String path;
        private final String version;
        private final String id;

        public LoadedBundle(String path, String version, String id) {
            this.path = path;
            this.version = version;
            this.id = id;
        }

        public String getPath() {
            return path;
        }

        public String getVersion() {
            return version;
        }

        public String getId() {
            return id;
        }
    }

    private BundleLib() {
    }

    /** Runs a new loader on its own thread (file and network work stay off the caller's thread). */
    public static BundleLoader load(Context context, BundleType type, Environment environment, Listener listener, String advertiserIdOverride) {
        BundleLoader loader = new BundleLoader(context, type, environment, listener, advertiserIdOverride);
        // Started before returning, so the loader may already be running when the caller receives
        // it.
        new Thread(loader, "BundleLoader").start();
        return loader;
    }

    /**
     * The saved bundle while its directory exists; else the bundle shipped in the assets, unpacked and saved; null when
     * there is neither.
     */
    public static LoadedBundle initLocal(Context context, BundleType type, Listener listener) {
        String path = BundlePreferences.getBundlePath(context);
        // A saved path whose directory was deleted falls through to unpacking the shipped bundle
        // again.
        if (path != null && new File(path).exists()) {
            // Version and id come from preferences and are null if they were never saved.
            return new LoadedBundle(path, BundlePreferences.getBundleVersion(context), BundlePreferences.getBundleId(context));
        }
        try {
            BundleInfo info = BundleStorage.readInfo(context);
            String unpacked = BundleStorage.unpack(context, type, listener, info);
            // Saved only after unpacking succeeded, so the stored path never points at a bundle
            // that failed to write; the raw info is null if the asset cannot be read a second
            // time.
            BundlePreferences.save(context, BundleStorage.readRawInfo(context), info.getId(), unpacked, info.getHash(), info.getVersion());
            return new LoadedBundle(unpacked, info.getVersion(), info.getId());
        } catch (Exception e) {
            // Any failure in reading, unpacking or saving is logged, and the caller gets null.
            listener.logError(e);
            return null;
        }
    }
}
