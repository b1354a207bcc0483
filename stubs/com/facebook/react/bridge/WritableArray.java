// Stand-in for React Native's WritableArray (a JavaScript array built in Java).
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushString(String value);

    void pushMap(ReadableMap value);
}
