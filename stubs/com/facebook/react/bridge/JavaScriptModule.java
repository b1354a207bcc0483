// Stand-in for React Native's JavaScriptModule marker (a JavaScript-side module Java code calls).
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
