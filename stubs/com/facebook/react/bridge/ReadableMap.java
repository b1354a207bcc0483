// Stand-in for React Native's ReadableMap (a JavaScript object passed to Java).
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    boolean hasKey(String name);

    /** Null for a missing key or a null value. */
    String getString(String name);

    ReadableMap getMap(String name);

    ReadableArray getArray(String name);

    ReadableMapKeySetIterator keySetIterator();

    /** The content as plain Java maps and lists. */
    HashMap<String, Object> toHashMap();
}
