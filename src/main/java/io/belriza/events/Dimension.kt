/*
 * Constant dimension names for the action and three progression levels.
 */
package io.belriza.events

/** Dimension names of the SDK's own events. */
object Dimension {
    const val JT_ACTION = "jt_action"
    const val JT_PROGRESSION_1 = "jt_progression_1"
    const val JT_PROGRESSION_2 = "jt_progression_2"
    const val JT_PROGRESSION_3 = "jt_progression_3"
}
