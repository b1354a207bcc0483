// Stand-in for the Facebook Android SDK's FacebookSdk: only whether the app has initialised it (false until a test or
// example says so, as in an app without the Facebook SDK set up).
package com.facebook;

public final class FacebookSdk {
    private static volatile boolean initialized;

    private FacebookSdk() {}

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setInitialized(boolean value) {
        initialized = value;
    }
}
