/*
 * Builds one JSON payload from a deferred app link, the cached link, event preferences and an
 * attribution id, and sends it to the SDK as integration data. The SDK's answer is ignored on
 * success and logged as a warning on failure. The class is itself the function that the link
 * lookup calls with its result.
 */
package unnamed

import io.belriza.BelriZaSdk
import io.belriza.Callback
import org.json.JSONObject

/** The app link Facebook's SDK cached: its raw JSON, campaign ids and the JSON parsed to a map. */
data class AppLinkData2(val appLinkData: String?, val campaignIds: String?, val parsedAppLinkData: Map<String, Any?>)

/** The attribution id the Facebook app (or Facebook Lite) keeps for this device. */
data class AttributionId(val aid: String?, val androidId: String?, val limitTracking: Boolean, val providerName: String?)

/**
 * Gets the deferred app link (or null) and hands it, or else the cached link, to the SDK with the cached link's raw
 * JSON and campaign ids, Facebook's app-event preferences and the attribution id.
 */
class AppLinkCallback(
    private val cached: AppLinkData2?,
    private val appEventPreferences: Map<String, *>,
    private val attributionId: AttributionId?,
    private val provider: AppLinkProvider,
    private val sdk: BelriZaSdk,
) : (Map<String, Any?>?) -> Unit {
    override fun invoke(appLink: Map<String, Any?>?) {
        val data = JSONObject()
            .put("appLink", (appLink ?: cached?.parsedAppLinkData)?.let { JSONObject(it) } ?: JSONObject.NULL)
            .put("cached", cached?.let {
                // JSONObject.NULL is used for null fields because put with a plain null removes
                // the key, and the receiver would then see it missing rather than null.
                JSONObject().put("appLinkData", it.appLinkData ?: JSONObject.NULL).put("campaignIds", it.campaignIds ?: JSONObject.NULL)
            } ?: JSONObject.NULL)
            .put("appEventPreferences", JSONObject(appEventPreferences))
            .put("attributionId", attributionId?.let {
                JSONObject().put("aid", it.aid ?: JSONObject.NULL).put("androidId", it.androidId ?: JSONObject.NULL)
                    .put("limitTracking", it.limitTracking).put("provider", it.providerName ?: JSONObject.NULL)
            } ?: JSONObject.NULL)
        sdk.sendIntegrationData("facebook", data).registerCallback(object : Callback {
            override fun resolve(response: Any?) {}

            override fun reject(exception: Throwable) {
                provider.logger.fallback.warn("Failed to send Facebook app-link data", exception)
            }
        })
    }
}
