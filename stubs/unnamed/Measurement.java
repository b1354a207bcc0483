// Stand-in for the measurement state behind the measurement service (Google Play services): persisted consent and
// session, the sender of binder results, log and clock. Tests set consent, session and stored id.
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class Measurement {
    private final ServiceLog log;
    private final TimeSource clock;
    private final Container container = new Container();
    private final ResultSender resultSender = new ResultSender();
    private final PersistState persistState = new PersistState();

    public Measurement(ServiceLog log, TimeSource clock) {
        this.log = log;
        this.clock = clock;
        container.measurement = this;
    }

    public Container getContainer() { return container; }

    public ResultSender getResultSender() { return resultSender; }

    public ServiceLog getLogger() { return log; }

    public PersistState getPersistState() { return persistState; }

    public TimeSource getClock() { return clock; }

    public static class Container {
        public Measurement measurement;
    }

    public class ResultSender {
        /** Delivers the value in a Bundle under "r"; a failed delivery is logged. */
        public void sendLong(SessionIdCallback callback, long value) {
            Bundle bundle = new Bundle();
            bundle.putLong("r", value);
            try {
                callback.deliver(bundle);
            } catch (RemoteException e) {
                log.error().logWithArgument("Error returning long value to wrapper", e);
            }
        }
    }

    public static class PersistState {
        public final Consent consent = new Consent();
        public final AtomicLong storedSessionId = new AtomicLong();
        public long lastActiveMillis;
        public long sessionTimeoutMillis = 30 * 60 * 1000L;

        public Consent getConsent() { return consent; }

        /** Expired when more than the timeout has passed since the session was last active. */
        public boolean isSessionExpired(long nowMillis) {
            return nowMillis - lastActiveMillis > sessionTimeoutMillis;
        }
    }

    public static class Consent {
        public final Set<ConsentType> granted = EnumSet.noneOf(ConsentType.class);

        public boolean isGranted(ConsentType type) { return granted.contains(type); }
    }
}
