/*
 * Submits the stored request parameters to a remote service, wrapping the result callback together
 * with the client. accept casts its arguments to ServiceHolderImpl and ResultCallback, so
 * arguments of other types throw ClassCastException.
 */
package unnamed;

public final class ServiceRequestConsumer implements PairConsumer {
    public final ServiceClient client;
    public final RequestParams requestParams;

    public ServiceRequestConsumer(ServiceClient serviceClient, RequestParams requestParams) {
        this.client = serviceClient;
        this.requestParams = requestParams;
    }

    @Override
    public final void accept(Object service, Object callback) {
        ServiceHolderImpl serviceHolder = (ServiceHolderImpl) service;
        ResultCallback resultCallback = (ResultCallback) callback;
        ServiceCallbackWrapper serviceCallbackWrapper = new ServiceCallbackWrapper(this.client, resultCallback);
        RemoteService remoteService = (RemoteService) serviceHolder.getService();
        remoteService.submitRequest(serviceCallbackWrapper, this.requestParams);
    }
}
