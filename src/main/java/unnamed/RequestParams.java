package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of a request: the bundle server's query (the static builders) and the opaque request that is handed to
 * the measurement service.
 */
public class RequestParams {

    public static Map<String, String> forFetch(Context context, String advertiserId, String baseHash, String bundleKey) {
        Map<String, String> params = common(context, advertiserId, bundleKey);
        put(params, "baseHash", baseHash);
        return params;
    }

    public static Map<String, String> forUpdate(Context context, String advertiserId, String baseHash, String bundleKey, String bundleId) {
        Map<String, String> params = forFetch(context, advertiserId, baseHash, bundleKey);
        put(params, "bundleId", bundleId);
        return params;
    }

    private static Map<String, String> common(Context context, String advertiserId, String bundleKey) {
        Map<String, String> params = new LinkedHashMap<>();
        put(params, "package", context.getPackageName());
        put(params, "appVersion", appVersion(context));
        put(params, "platform", "android");
        put(params, "osVersion", Build.VERSION.RELEASE);
        put(params, "advertiserId", advertiserId);
        put(params, "key", bundleKey);
        return params;
    }

    private static String appVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static void put(Map<String, String> params, String key, String value) {
        if (value != null) params.put(key, value);
    }
}
