package unnamed;

public final class ServiceRequestConsumer implements PairConsumer {
    public final ServiceClient client;
    public final RequestParams requestParams;

    public ServiceRequestConsumer(ServiceClient serviceClient, RequestParams requestParams2) {
        this.client = serviceClient;
        this.requestParams = requestParams2;
    }

    @Override
    public final void accept(Object service, Object obj) {
        ServiceHolderImpl serviceHolder = (ServiceHolderImpl) service;
        ResultCallback resultCallback = (ResultCallback) obj;
        RequestParams requestParams2 = this.requestParams;
        ServiceCallbackWrapper serviceCallbackWrapper = new ServiceCallbackWrapper(this.client, resultCallback);
        RemoteService service2 = (RemoteService) serviceHolder.getService();
        service2.submitRequest(serviceCallbackWrapper, requestParams2);
    }
}
