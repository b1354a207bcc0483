/*
 * Static wrapper over a private SharedPreferences file holding the bundle loader's state; each
 * getter returns null for a key never written.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** What the bundle loader keeps between runs: the client key, and the loaded bundle's info, id, path, hash and version. */
public final class BundlePreferences {
    private static final String NAME = "bundleLoader";

    private BundlePreferences() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** The client key the bundle server knows this app by; the host sets it before loading. */
    public static void setBundleKey(Context context, String key) {
        // commit writes to disk before returning, so the key is stored by the time the host starts
        // loading.
        prefs(context).edit().putString("key", key).commit();
    }

    public static String getBundleKey(Context context) {
        return prefs(context).getString("key", null);
    }

    public static String getBundlePath(Context context) {
        return prefs(context).getString("path", null);
    }

    public static String getBundleId(Context context) {
        return prefs(context).getString("id", null);
    }

    public static String getBundleVersion(Context context) {
        return prefs(context).getString("version", null);
    }

    /**
     * All five values go in one commit, so a reader never sees a new path together with an old id
     * or version.
     */
    public static void save(Context context, String rawInfo, String id, String path, String hash, String version) {
        prefs(context).edit()
                .putString("info", rawInfo)
                .putString("id", id)
                .putString("path", path)
                .putString("hash", hash)
                .putString("version", version)
                .commit();
    }
}
