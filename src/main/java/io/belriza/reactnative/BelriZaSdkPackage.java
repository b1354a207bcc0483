/*
 * Makes the bridge module available to React Native. getModule builds a new
 * BelriZaSdkInternalBridgeModule only when asked for its NAME, and returns null for any other
 * name. The info provider describes that one module.
 */
package io.belriza.reactnative;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;

import java.util.Collections;

import com.facebook.react.BaseReactPackage;
import com.facebook.react.module.model.ReactModuleInfoProvider;

public class BelriZaSdkPackage extends BaseReactPackage {
    @Override
    public NativeModule getModule(String name, ReactApplicationContext reactContext) {
        if (BelriZaSdkInternalBridgeModule.NAME.equals(name))
            return new BelriZaSdkInternalBridgeModule(reactContext);
        else
            return null;
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        // The provider returns a one-entry map, and the same NAME is used as both the module name
        // and the class name.
        return () -> Collections.singletonMap(BelriZaSdkInternalBridgeModule.NAME,
                new ReactModuleInfo(
                        BelriZaSdkInternalBridgeModule.NAME,
                        BelriZaSdkInternalBridgeModule.NAME,
                        false,
                        false,
                        true,
                        false,
                        true
                ));
    }
}
