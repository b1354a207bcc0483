/*
 * Builds the API client as a ServiceClient, passing on the context, looper, settings and both
 * connection listeners; the options argument is not passed.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;

public final class ClientBuilder extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientConfig settings, Object options, ConnectionListener connectionCallbacks, ConnectionFailedListener failedListener) {
        return new ServiceClient(context, looper, settings, connectionCallbacks, failedListener);
    }
}
