// Stand-in for the measurement service's shared context (Google Play services): its thread, preferences, config flags,
// pending trigger URIs, log and clock. Tests set the flags and pending URIs and read what was changed.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class ServiceContext {
    public final Context context;
    public final Handler handler;
    public final TimeSource clock;
    public final Preferences preferences = new Preferences();
    public final Config config = new Config();
    public final TriggerUris triggerUris = new TriggerUris();
    public final ServiceLog log = new ServiceLog();

    public ServiceContext(Context context, Looper looper, TimeSource clock) {
        this.context = context;
        this.handler = new Handler(looper);
        this.clock = clock;
    }

    public void checkOnServiceThread() {
        if (Looper.myLooper() != handler.getLooper()) {
            throw new IllegalStateException("Called on the wrong thread");
        }
    }

    public Preferences getPreferences() { return preferences; }

    public Config getConfig() { return config; }

    public TriggerUris getTriggerUris() { return triggerUris; }

    public ServiceLog getLog() { return log; }

    public TimeSource getClock() { return clock; }

    public static class Preferences {
        public final AtomicBoolean retryPending = new AtomicBoolean();
    }

    public static class Config {
        public final Set<String> enabled = new HashSet<>();

        /** Whether the flag is on; the flags here are global, so the app id is not consulted. */
        public boolean isEnabled(String appId, String flag) {
            return enabled.contains(flag);
        }
    }

    public static class TriggerUris {
        public int pending;
        public int retried;

        public boolean hasPending() { return pending > 0; }

        /** Registers the pending URIs again. */
        public void retry() {
            retried += pending;
            pending = 0;
        }
    }
}
