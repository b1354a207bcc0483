/*
 * Parses the server's attribution JSON into an Attribution with its campaign, channel and partner,
 * which are id-and-name objects.
 */
package io.belriza.attribution

import org.json.JSONObject
import java.util.Date

/** Where this install came from, as the server attributed it. */
class Attribution(
    val userType: String,
    val type: String,
    val campaign: Campaign,
    val channel: Channel,
    val partner: IdString,
    val sourceId: String?,
    val sourceBundleId: String?,
    val sourcePlacement: String?,
    val adsetId: String?,
    val createdAt: Date,
    val isRedownload: Boolean,
) {
    internal companion object {
        /**
         * Required fields use get* calls, which throw JSONException when a field is missing or has
         * the wrong type. Only the four source and adset strings may be absent or null.
         */
        fun fromJson(json: JSONObject): Attribution {
            val campaign = json.getJSONObject("campaign")
            val channel = json.getJSONObject("channel")
            val partner = json.getJSONObject("partner")
            return Attribution(
                json.getString("userType"),
                json.getString("type"),
                Campaign(campaign.getInt("id"), campaign.getString("name"), campaign.getString("type"), campaign.getBoolean("isOrganic")),
                Channel(channel.getInt("id"), channel.getString("name"), channel.getBoolean("isIncent")),
                IdString(partner.getInt("id"), partner.getString("name")),
                json.stringOrNull("sourceId"),
                json.stringOrNull("sourceBundleId"),
                json.stringOrNull("sourcePlacement"),
                json.stringOrNull("adsetId"),
                Date(json.getLong("createdAt")),
                json.getBoolean("isRedownload"),
            )
        }

        /**
         * isNull is true both for a missing key and for an explicit JSON null, so either one gives
         * null.
         */
        private fun JSONObject.stringOrNull(name: String): String? = if (isNull(name)) null else getString(name)
    }
}

open class IdString(val id: Int, val name: String)

class Campaign(id: Int, name: String, val type: String, val isOrganic: Boolean) : IdString(id, name)

class Channel(id: Int, name: String, val isIncent: Boolean) : IdString(id, name)
