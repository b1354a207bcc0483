// Stand-in for a component of the measurement service (Google Play services): it runs on the service's thread and
// records its pending flag and the retries handed back to it.
package unnamed;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class ServiceComponent {
    public MeasurementService service;
    public boolean pending;
    public final List<RetryTask> retries = new ArrayList<>();

    public ServiceComponent(MeasurementService service) {
        this.service = service;
    }

    /** IllegalStateException off the service's thread. */
    public void verifyThread() {
        service.checkOnServiceThread();
    }

    public Handler getHandler() {
        return service.handler;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void onRetry(RetryTask task) {
        retries.add(task);
    }
}
