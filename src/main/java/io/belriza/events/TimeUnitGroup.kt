/*
 * Pairs each allowed progression time unit with its base Unit.
 */
package io.belriza.events

/** Time units a progression may be measured in. */
enum class TimeUnitGroup(val base: Unit) {
    SECONDS(Unit.SECONDS),
    MILLISECONDS(Unit.MILLISECONDS),
}
