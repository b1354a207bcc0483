// Stand-in for React Native's ReactModuleInfoProvider (the module infos a package declares).
package com.facebook.react.module.model;

import java.util.Map;

public interface ReactModuleInfoProvider {
    Map<String, ReactModuleInfo> getReactModuleInfos();
}
