/*
 * Gathers app-link attribution inputs from the Facebook SDK's local storage and passes them to a
 * fetch. It first checks that the Facebook SDK is initialized. It then reads cached app-link data
 * and campaign IDs, the app event preferences, and an attribution ID from the Facebook or Facebook
 * Lite content provider. All of these, with the sdk, go into an AppLinkCallback for
 * fetchAppLinkData. Read failures are logged and leave null or an empty map instead of stopping
 * the flow.
 */
package io.belriza.integrations.facebook

import android.content.Context

import com.facebook.FacebookSdk

import io.belriza.BelriZaSdk
import io.belriza.integrations.IntegrationAdapter
import io.belriza.log.Logger

import unnamed.AppLinkCallback
import unnamed.AppLinkData2
import unnamed.AppLinkProvider

public class FacebookAppLinkAdapter : IntegrationAdapter {
    override fun integrate(context: Context, sdk: BelriZaSdk, logger: Logger) {
        val appLinkProvider = AppLinkProvider(context, logger)

        // If the Facebook SDK is not initialized, nothing is read and no fetch starts.
        if (FacebookSdk.isInitialized().not()) {
            return
        }

        // AppLink data cached by the Facebook SDK
        var cachedAppLinkData: AppLinkData2? = null
        try {
            val sharedPreferences = context.getSharedPreferences("com.facebook.sdk.APPLINK_INFO", Context.MODE_PRIVATE)
            val appLinkData = sharedPreferences.getString("al_applink_data", null)
            val campaignIds = sharedPreferences.getString("campaign_ids", null)
            // A cache entry is built when at least one key is present; if both are missing,
            // cachedAppLinkData stays null.
            if (appLinkData != null || campaignIds != null) {
                cachedAppLinkData = AppLinkData2(appLinkData, campaignIds, appLinkProvider.parseAppLinkData(appLinkData))
            }
        } catch (e: SecurityException) {
            appLinkProvider.logger.fallback.warn("Failed to read cached AppLink data", e)
        } catch (e: ClassCastException) {
            appLinkProvider.logger.fallback.warn("Failed to read cached AppLink data", e)
        }

        val appEventPreferences: Map<String, *> = try {
            // The all property returns every stored entry, and the error paths fall back to an
            // empty map.
            appLinkProvider.context.getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE).all
        } catch (e: SecurityException) {
            appLinkProvider.logger.fallback.warn("Failed to read app event preferences", e)
            emptyMap<String, Any?>()
        } catch (e: ClassCastException) {
            appLinkProvider.logger.fallback.warn("Failed to read app event preferences", e)
            emptyMap<String, Any?>()
        }

        // Try the Facebook app first, then the Facebook Lite app
        val attributionId = appLinkProvider.queryAttributionId("content://com.facebook.katana.provider.AttributionIdProvider", "katana")
            ?: appLinkProvider.queryAttributionId("content://com.facebook.wakizashi.provider.AttributionIdProvider", "wakizashi")

        // The callback receives everything gathered above, including any null values.
        appLinkProvider.fetchAppLinkData(
            AppLinkCallback(
                cachedAppLinkData,
                appEventPreferences,
                attributionId,
                appLinkProvider, sdk
            )
        )
    }
}
