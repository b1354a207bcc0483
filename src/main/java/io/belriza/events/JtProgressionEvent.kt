/*
 * Builds the "jt_progression" app event, recording an action and up to three progression levels as
 * dimensions, with an optional measured value. The Action-based constructors forward the enum's
 * encoded name to the matching String constructors, so both paths add the same dimensions in the
 * same order.
 */
package io.belriza.events

import io.belriza.AppEvent

public class JtProgressionEvent : AppEvent {

    /**
     * Forwards the action's encoded name, so Action.FAIL is stored as "fail".
     */
    public constructor(jtAction: Action, progression1: String?, progression2: String?, progression3: String?) : this(jtAction.encodedName, progression1, progression2, progression3)

    public constructor(jtAction: Action, progression1: String?, progression2: String?, progression3: String?, value: Double, unit: TimeUnitGroup) : this(jtAction.encodedName, progression1, progression2, progression3, value, unit)

    public constructor(jtAction: String, progression1: String?, progression2: String?, progression3: String?, value: Double, unit: TimeUnitGroup) : super(NAME) {
        addDimension(Dimension.JT_ACTION, jtAction)
        // Null progression levels are passed to addDimension unchanged.
        addDimension(Dimension.JT_PROGRESSION_1, progression1)
        addDimension(Dimension.JT_PROGRESSION_2, progression2)
        addDimension(Dimension.JT_PROGRESSION_3, progression3)
        // Records the value with the group's base unit, not with the TimeUnitGroup itself.
        setValue(value, unit.base)
    }

    public constructor(jtAction: String, progression1: String?, progression2: String?, progression3: String?) : super(NAME) {
        addDimension(Dimension.JT_ACTION, jtAction)
        addDimension(Dimension.JT_PROGRESSION_1, progression1)
        addDimension(Dimension.JT_PROGRESSION_2, progression2)
        addDimension(Dimension.JT_PROGRESSION_3, progression3)
    }

    public enum class Action(internal val encodedName: String) {
        START("start"),
        COMPLETE("complete"),
        FAIL("fail");
    }

    public companion object {
        public const val NAME = "jt_progression"
    }
}
