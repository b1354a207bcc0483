package io.privonor.core.net

import android.content.Context
import android.content.Intent
import android.net.Uri
import io.privonor.johttp.Call
import io.privonor.johttp.Request
import io.privonor.sdk.internal.ExecuteClickCallback
import io.privonor.sdk.studio.PlaytimeResponseError

/** Hears whether a campaign was opened in the store. */
interface OpenStoreListener {
    fun onSuccess()

    fun onError(error: PlaytimeResponseError)
}

internal class ClickRequest(val campaignUUID: String, val appID: String, val source: String?)

internal class ClickResponse(val storeUrl: String)

/**
 * Sends the click on this app's campaign to the backend, then opens the store page the backend answers with. The
 * outcome reaches [callback] on the cpu executor.
 */
fun PartnerApp.executeClick(context: Context, origin: AnalyticsContext?, callback: ExecuteClickCallback) {
    val body = ClickRequest(campaign.campaignUUID, campaign.appID, origin?.source?.name)
    Call(CoreDependencies.lazyPrivonorHttpClient.value, Request.postJson("v1/click", body), ClickResponse::class.java)
        .onSuccess { response ->
            try {
                val store = Uri.parse((response.body as ClickResponse).storeUrl)
                context.startActivity(Intent(Intent.ACTION_VIEW, store).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                callback.onSuccess()
            } catch (e: Exception) {
                callback.onError(e)
            }
        }
        .onFailure { e -> callback.onError(e) }
        .enqueue()
}
