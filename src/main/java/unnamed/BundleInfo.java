/*
 * Immutable parse of the bundle server's JSON. fromJson reads every field through optString, then
 * requires a hash and at least one of url and content; every other field may be null.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bundle server's answer (and the stored answer for the shipped bundle): the bundle's id, version and hash (which
 * names its directory), where to get it (url, or inline base64 content), an optional delta against a base, and the hex
 * digest that the finished bundle's bytes must have.
 */
public class BundleInfo {
    private final String id;
    private final String version;
    private final String hash;
    private final String url;
    private final String content;
    private final String deltaBase;
    private final String delta;
    private final String expectedHash;

    /**
     * Private, so every instance comes from fromJson and has passed its checks.
     */
    private BundleInfo(JSONObject json) throws JSONException {
        id = optString(json, "id");
        version = optString(json, "version");
        hash = optString(json, "hash");
        url = optString(json, "url");
        content = optString(json, "content");
        deltaBase = optString(json, "deltaBase");
        delta = optString(json, "delta");
        expectedHash = optString(json, "expectedHash");
    }

    public static BundleInfo fromJson(String json) throws JSONException, InvalidBundleInfoException {
        // Malformed text throws JSONException from the JSONObject constructor.
        BundleInfo info = new BundleInfo(new JSONObject(json));
        if (info.hash == null) throw new InvalidBundleInfoException("Bundle info has no hash");
        // Either source is enough, and both may be set.
        if (info.url == null && info.content == null) throw new InvalidBundleInfoException("Bundle info has neither url nor content");
        return info;
    }

    private static String optString(JSONObject json, String name) throws JSONException {
        // A missing key and JSON null both map to Java null; any other value goes through
        // getString, which can throw JSONException.
        return json.isNull(name) ? null : json.getString(name);
    }

    public String getId() {
        return id;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Names the bundle's directory under filesDir when the shipped bundle is unpacked.
     */
    public String getHash() {
        return hash;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public String getDeltaBase() {
        return deltaBase;
    }

    public String getDelta() {
        return delta;
    }

    public String getExpectedHash() {
        return expectedHash;
    }
}
