/*
 * A callback that receives the Attribution the server computed for this install.
 */
package io.belriza

import io.belriza.attribution.Attribution

/** Hears the attribution the server computed for this install. */
interface AttributionListener {
    fun onAttributionReceived(attribution: Attribution)
}
