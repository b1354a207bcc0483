/*
 * Abstract base of the React Native module for the Google-ODM adapter. A subclass implements
 * registerAdapter and settles the Promise it is handed.
 */
package io.belriza.adapter.google.odm;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/** The JavaScript interface of the Google-ODM adapter module: what its module implements. */
public abstract class NativeBelrizaAdapterGoogleOdmSpec extends ReactContextBaseJavaModule {
    public NativeBelrizaAdapterGoogleOdmSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    public abstract void registerAdapter(Promise promise);
}
