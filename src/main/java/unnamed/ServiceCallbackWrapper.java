package unnamed;

/** The reply path of one remote request: the remote service answers here, and the answer goes to the callback. */
public final class ServiceCallbackWrapper {
    public final ServiceClient client;
    public final ResultCallback resultCallback;

    public ServiceCallbackWrapper(ServiceClient client, ResultCallback resultCallback) {
        this.client = client;
        this.resultCallback = resultCallback;
    }

    public void onResult(Object result) {
        resultCallback.onResult(result);
    }
}
