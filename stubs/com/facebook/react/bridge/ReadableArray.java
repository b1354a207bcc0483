// Stand-in for React Native's ReadableArray (a JavaScript array passed to Java).
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {
    int size();

    String getString(int index);

    /** The content as plain Java lists and maps. */
    ArrayList<Object> toArrayList();
}
