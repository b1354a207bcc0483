/*
 * Models deep-link parameters in two stages: a preliminary set read from the link, and a validated
 * set. The preliminary subclass holds a validation function given to its internal constructor, and
 * validate() passes the object itself to that function and returns the AsyncFuture it builds.
 * ValidateResult pairs the attribution with a validity flag. Both listener interfaces take
 * nullable parameters, so a receiver must handle null.
 */
package io.belriza.retargeting

import android.net.Uri
import io.belriza.AsyncFuture
import io.belriza.attribution.Attribution

/** The parameters of the deep link that opened the app. */
open class RetargetingParameters(
    private val wasAlreadyInstalled: Boolean,
    val uri: Uri?,
    val parameters: Map<String, String>,
    val promotionParameter: String?,
) {
    /** True when the app had been installed before this link opened it. */
    fun wasAlreadyInstalled(): Boolean = wasAlreadyInstalled
}

/** The deep link's parameters as read, before the server has validated them. */
class PreliminaryRetargetingParameters internal constructor(
    wasAlreadyInstalled: Boolean,
    uri: Uri?,
    parameters: Map<String, String>,
    promotionParameter: String?,
    private val validation: (PreliminaryRetargetingParameters) -> AsyncFuture,
) : RetargetingParameters(wasAlreadyInstalled, uri, parameters, promotionParameter) {
    /** Asks the server; resolves a [ValidateResult]. */
    fun validate(): AsyncFuture = validation(this)

    /**
     * Pairs the attribution with the verdict; the parameters field is private and is reached only
     * through its accessor.
     */
    class ValidateResult(
        val attribution: Attribution,
        val isValid: Boolean,
        private val validParameters: RetargetingParameters?,
    ) {
        /** The parameters the server recognised, or null when the link was not valid. */
        fun validParameters(): RetargetingParameters? = validParameters
    }
}

interface RetargetingParametersListener {
    fun onRetargetingParametersReceived(retargetingParameters: RetargetingParameters?)
}

interface PreliminaryRetargetingParametersListener {
    fun onPreliminaryRetargetingParametersReceived(preliminaryRetargetingParameters: PreliminaryRetargetingParameters?)
}
