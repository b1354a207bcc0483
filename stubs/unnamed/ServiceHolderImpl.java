// Stand-in for Play services' holder of a bound remote service.
package unnamed;

public class ServiceHolderImpl {
    private final Object service;

    public ServiceHolderImpl(Object service) {
        this.service = service;
    }

    public Object getService() {
        return service;
    }
}
