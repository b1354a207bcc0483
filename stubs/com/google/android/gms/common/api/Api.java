// Stand-in for Google Play services' Api client builder types (play-services-base), with the parameter types the
// measurement client builder overrides.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import unnamed.ClientConfig;
import unnamed.ConnectionFailedListener;
import unnamed.ConnectionListener;

public final class Api {
    /** A client of a Play services API. */
    public interface Client {
    }

    /** Builds the client of one API. */
    public abstract static class AbstractClientBuilder {
        public abstract Client buildClient(Context context, Looper looper, ClientConfig settings, Object options,
                ConnectionListener connectionListener, ConnectionFailedListener failedListener);
    }
}
