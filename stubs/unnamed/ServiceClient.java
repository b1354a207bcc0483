// Stand-in for the measurement service client (a Google Play services Api client bound to the remote measurement
// service): connected to a RemoteService or not; it records the events and consent it is asked to send.
package unnamed;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;

import java.util.ArrayList;
import java.util.List;

public class ServiceClient implements Api.Client {
    public final Context context;
    public final Looper looper;
    public final ClientConfig config;
    public final ConnectionListener connectionListener;
    public final ConnectionFailedListener failedListener;
    public MeasurementService owner;
    private RemoteService service;
    /** What went out, one line a call: "event name payload|null", "sent", "dma", "update false". */
    public final List<String> calls = new ArrayList<>();

    public ServiceClient(Context context, Looper looper, ClientConfig config, ConnectionListener connectionListener,
            ConnectionFailedListener failedListener) {
        this.context = context;
        this.looper = looper;
        this.config = config;
        this.connectionListener = connectionListener;
        this.failedListener = failedListener;
    }

    public void connect(RemoteService service) { this.service = service; }

    /** The bound remote service; null when not connected. */
    public RemoteService getService() { return service; }

    public boolean isServiceAvailable() { return service != null; }

    public void sendEvent(RemoteService remote, EventPayload payload, EventRequest event) {
        calls.add("event " + event.name + " " + (payload == null ? "null" : payload.data.length + " bytes"));
    }

    public void onEventSent() { calls.add("sent"); }

    public void sendDmaConsent() { calls.add("dma"); }

    public void requestUpdate(boolean force) { calls.add("update " + force); }
}
