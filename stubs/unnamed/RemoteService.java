// Stand-in for the measurement service's binder interface (Google Play services): it answers a request through the
// wrapper it is handed.
package unnamed;

public interface RemoteService {
    void submitRequest(ServiceCallbackWrapper callback, RequestParams params);
}
