// Stand-in for the measurement service (Google Play services): its storage, log, client of the remote service and
// measurement state.
package unnamed;

import android.content.Context;
import android.os.Looper;

public class MeasurementService extends ServiceContext {
    public final ServiceStorage storage = new ServiceStorage(this);
    public final ServiceClient remoteService;
    public Measurement measurement;

    public MeasurementService(Context context, Looper looper, TimeSource clock) {
        super(context, looper, clock);
        remoteService = new ServiceClient(context, looper, new ClientConfig(), null, null);
        remoteService.owner = this;
        measurement = new Measurement(log, clock);
    }

    public ServiceStorage getStorage() { return storage; }

    public ServiceLog getLogger() { return log; }

    public ServiceClient getRemoteService() { return remoteService; }
}
