/*
 * An immutable pair of a version name and a version code. Both are kept as strings, so a numeric
 * code is never parsed or checked.
 */
package io.belriza.version;

/** A version name and code: the SDK's own, or the app's. */
public final class VersionBundle {
    private final String versionName;
    private final String versionCode;

    public VersionBundle(String versionName, String versionCode) {
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }
}
