/*
 * Opens a chatbot web page through an ACTION_VIEW intent. When a campaign is given, its UUID is
 * added as a query parameter.
 */
package io.privonor.core.net

import android.app.Activity
import android.content.Intent
import android.net.Uri
import io.privonor.sdk.studio.PlaytimeCampaign
import io.privonor.sdk.studio.PlaytimeResponseError

/** Hears whether the chatbot opened. */
interface ChatbotListener {
    fun onOpened()

    fun onError(error: PlaytimeResponseError)
}

/** Opens the chatbot page at [pageUrl], about [campaign] when one is given; throws when nothing can show it. */
class ChatbotLauncher(private val pageUrl: String) {
    fun open(activity: Activity, campaign: PlaytimeCampaign?) {
        val page = Uri.parse(pageUrl).buildUpon()
        campaign?.let { page.appendQueryParameter("campaignUUID", it.campaignUUID) }
        // startActivity throws ActivityNotFoundException when no installed app can handle the URL.
        activity.startActivity(Intent(Intent.ACTION_VIEW, page.build()))
    }
}
