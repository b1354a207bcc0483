/*
 * Fixed refusals for campaign actions, each with its own message, plus the wrapper that listeners
 * receive.
 */
package io.privonor.sdk.studio

/** Why the SDK refused an action on a campaign, e.g. opening it in the store. */
class PlaytimeStudioException(message: String?) : Exception(message) {
    enum class Errors(val message: String?) {
        VIEW_NOT_EXECUTED_WITHIN_30_MINUTES("The campaign was not viewed within the last 30 minutes"),
        CAMPAIGN_ALREADY_INSTALLED("The campaign's app is already installed"),
        MISSING_CAMPAIGN_UUID("The campaign is not among the fetched campaigns");

        /**
         * Made once per constant, so every use of an error shares one exception instance.
         */
        val throwable = PlaytimeStudioException(message)
    }
}

/** An action's failure as an app's listener receives it. */
class PlaytimeResponseError(val exception: Exception) {
    /**
     * Read from the wrapped exception on each access.
     */
    val message: String? get() = exception.message
}
