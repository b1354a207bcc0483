/*
 * Connects the deferred app-link fetch to a caller's callback, turns cached app-link JSON into a
 * flat map, and reads one attribution record from a content provider. fetchAppLinkData hands each
 * fetched result to the companion's deliverAppLink, which maps it and then runs the callback. The
 * class keeps no mutable state of its own and only uses the context and logger it is given. The
 * exceptions each method catches are logged through logger.fallback, and the method then returns
 * null or an empty map.
 */
package unnamed

import android.content.Context
import android.database.Cursor
import android.net.Uri
import io.belriza.log.Logger
import org.json.JSONException
import org.json.JSONObject

class AppLinkProvider(
    val context: Context,
    val logger: Logger,
) {
    /**
     * Gets the app link data asynchronously.
     *
     * @param callback Callback to receive the app link data
     */
    fun fetchAppLinkData(callback: AppLinkCallback) {
        // The lambda passes this provider so that the companion helper, which has no instance of
        // its own, can reach the logger.
        AppLinkData.fetchDeferredAppLinkData(context) { appLinkData ->
            deliverAppLink(callback, this, appLinkData)
        }
    }

    companion object {
        private fun deliverAppLink(
            callback: AppLinkCallback,
            provider: AppLinkProvider,
            appLinkData: AppLinkData?,
        ) {
            // Only a RuntimeException from mapping is caught. On either path the callback runs
            // exactly once, with mapped data or null.
            val data = try {
                appLinkData?.let { AppLinkMapper.map(it) }
            } catch (e: RuntimeException) {
                provider.logger.fallback.warn("Error processing AppLink data", e)
                null
            }

            callback(data)
        }
    }

    /**
     * Parses cached app link JSON data.
     *
     * @param appLinkJson Raw JSON from cache
     * @return Map with app link attributes (always returns a map, never null)
     */
    fun parseAppLinkData(appLinkJson: String?): Map<String, Any?> {
        val appLinkData = mutableMapOf<String, Any?>()

        // A null or empty string skips parsing, and the empty mutable map is returned. Malformed
        // JSON returns a separate emptyMap() instead.
        if (!appLinkJson.isNullOrEmpty()) {
            try {
                val json = JSONObject(appLinkJson)
                // Only top-level keys are copied. opt keeps nested objects and arrays as
                // JSONObject or JSONArray values, so {"a":1,"b":{"c":2}} becomes a→1 and
                // b→JSONObject.
                for (key in json.keys()) {
                    appLinkData[key] = json.opt(key)
                }
            } catch (e: JSONException) {
                logger.fallback.warn("Failed to parse cached AppLink JSON", e)
                return emptyMap()
            }
        }

        return appLinkData
    }

    fun queryAttributionId(uri: String?, providerName: String?): AttributionId? {
        var cursor: Cursor? = null
        try {
            // The projection names three columns, and only the first row of the result is read.
            cursor = context.contentResolver.query(
                Uri.parse(uri),
                arrayOf("aid", "androidid", "limit_tracking"),
                null,
                null,
                null,
            )
            if (cursor != null && cursor.moveToFirst()) {
                // If the aid or androidid column is missing, getColumnIndexOrThrow throws
                // IllegalArgumentException, which is caught below and gives null. The
                // limit_tracking column is optional: if it is absent, or holds anything but "1"
                // (for example "0" or "true"), the result is false.
                val aid = cursor.getString(cursor.getColumnIndexOrThrow("aid"))
                val androidId = cursor.getString(cursor.getColumnIndexOrThrow("androidid"))
                val limitTrackingIdx = cursor.getColumnIndex("limit_tracking")
                val limitTracking = limitTrackingIdx >= 0 && "1" == cursor.getString(limitTrackingIdx)

                return AttributionId(aid, androidId, limitTracking, providerName)
            }
        } catch (e: SecurityException) {
            logger.fallback.warn("Permission denied for $providerName provider", e)
        } catch (e: IllegalArgumentException) {
            logger.fallback.warn("Provider $providerName not available: ${e.message}", e)
        } catch (e: IllegalStateException) {
            logger.fallback.warn("Provider $providerName not available: ${e.message}", e)
        } catch (e: Exception) {
            logger.fallback.warn("Failed to query $providerName provider", e)
        } finally {
            // Runs on every exit, including the return with a record, so the cursor is closed
            // whether or not the query succeeded.
            cursor?.close()
        }
        // Reached when the cursor is null or has no rows, or after a caught exception.
        return null
    }
}
