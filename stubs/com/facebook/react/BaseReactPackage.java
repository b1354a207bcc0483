// Stand-in for React Native's package base class (com.facebook.react.BaseReactPackage): the host asks a
// package for its modules by name and reads their info. React Native itself needs native libraries.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;

/**
 * Unlike React Native's class, this one implements no ReactPackage interface and offers only these
 * two abstract methods.
 */
public abstract class BaseReactPackage {
    /** The module named name, or null when this package has none by that name. */
    public abstract NativeModule getModule(String name, ReactApplicationContext reactContext);

    public abstract ReactModuleInfoProvider getReactModuleInfoProvider();
}
