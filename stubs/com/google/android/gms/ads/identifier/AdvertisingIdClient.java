// Stand-in for Google Play services' advertising-id client (a device service that cannot run here).
// Unset, it fails as on a device without Play services; a test or example sets the answer.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {
    private static volatile Info answer;
    private static volatile IOException failure;

    /** What the next lookups give: an Info, or (with null) the failure of a device without Play services. */
    public static void setAnswer(Info info) {
        answer = info;
        failure = null;
    }

    /** Lookups fail with this exception. */
    public static void setFailure(IOException e) {
        answer = null;
        failure = e;
    }

    /**
     * Context is ignored and any thread may call this here; Play services' client throws
     * IllegalStateException on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        Info info = answer;
        if (info != null) return info;
        throw failure != null ? failure : new IOException("Google Play services not available");
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
