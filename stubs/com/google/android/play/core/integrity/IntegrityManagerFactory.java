// Stand-in for Play Integrity's IntegrityManagerFactory (a Play Store service on the device). What the device's Play
// Integrity does is set by a test or example: unset, it fails as on a device without Play services; available, each
// token carries the request hash it was asked for (the format the belriza server replacement reads).
package com.google.android.play.core.integrity;

import android.content.Context;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

public final class IntegrityManagerFactory {
    /** Play's error code for a device without Play services. */
    public static final int PLAY_SERVICES_NOT_FOUND = -6;

    static volatile boolean available;
    static volatile boolean tokenSet;
    static volatile String token;
    static final Deque<Integer> failures = new ArrayDeque<>();
    static final List<String> requestHashes = Collections.synchronizedList(new ArrayList<>());

    private IntegrityManagerFactory() {}

    public static StandardIntegrityManager createStandard(Context context) {
        return new StandardIntegrityManager(context.getPackageName());
    }

    /** Whether Play services (and so Play Integrity) is on the device. */
    public static void setAvailable(boolean value) {
        available = value;
    }

    /** The next {@code times} token requests fail with Play's {@code errorCode}. */
    public static void failNext(int errorCode, int times) {
        synchronized (failures) {
            for (int i = 0; i < times; i++) failures.add(errorCode);
        }
    }

    /** Tokens come back with this value (null or empty as a broken answer) instead of a made one. */
    public static void setToken(String value) {
        token = value;
        tokenSet = true;
    }

    /** The request hashes token requests were made with, in order (failed ones too). */
    public static List<String> requestHashes() {
        return new ArrayList<>(requestHashes);
    }

    public static void reset() {
        available = false;
        tokenSet = false;
        token = null;
        synchronized (failures) {
            failures.clear();
        }
        requestHashes.clear();
    }
}
