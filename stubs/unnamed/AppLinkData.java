// Stand-in for the Facebook SDK's AppLinkData (com.facebook.applinks): the deferred app link Facebook's servers hold
// for this install. The answer is set by a test or example; unset, there is no deferred link (null).
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONObject;

public class AppLinkData {
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private static volatile AppLinkData deferred;

    private final Uri targetUri;
    private final String ref;
    private final String promotionCode;
    private final Bundle argumentBundle;
    private final JSONObject appLinkData;

    public AppLinkData(Uri targetUri, String ref, String promotionCode, Bundle argumentBundle, JSONObject appLinkData) {
        this.targetUri = targetUri;
        this.ref = ref;
        this.promotionCode = promotionCode;
        this.argumentBundle = argumentBundle;
        this.appLinkData = appLinkData;
    }

    /** What the fetch answers from now on (null: no deferred link). */
    public static void setDeferred(AppLinkData data) {
        deferred = data;
    }

    /** Answers the handler once, at once. */
    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        // The context goes unused and the handler runs on the calling thread; the Facebook SDK
        // rejects a null context or handler and fetches on its executor.
        handler.onDeferredAppLinkDataFetched(deferred);
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public String getRef() {
        return ref;
    }

    public String getPromotionCode() {
        return promotionCode;
    }

    public Bundle getArgumentBundle() {
        return argumentBundle;
    }

    public JSONObject getAppLinkData() {
        return appLinkData;
    }
}
