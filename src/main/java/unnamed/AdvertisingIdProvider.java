/*
 * Looks up the Play services advertising id. lookup blocks the caller; fetch runs the lookup on a
 * new thread and calls back on that thread, not the caller's.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;

/** The Play services advertising id, or null when it is unavailable or the user limited ad tracking. */
public final class AdvertisingIdProvider {
    public interface Callback {
        void onAdvertisingId(String id);
    }

    private AdvertisingIdProvider() {
    }

    /** Looks the id up on its own thread and calls back exactly once. */
    public static void fetch(Context context, Callback callback) {
        new Thread(() -> callback.onAdvertisingId(lookup(context)), "AdvertisingIdProvider").start();
    }

    /** Blocks while Play services answers: never on the main thread. */
    static String lookup(Context context) {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // A user who limited ad tracking gets null, the same as an IO failure, so callers
            // cannot tell the two apart.
            return info.isLimitAdTrackingEnabled() ? null : info.getId();
        } catch (IOException e) {
            return null;
        }
    }
}
