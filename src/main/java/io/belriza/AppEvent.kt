/*
 * Collects one reported event and turns it into the JSON that the events request carries.
 * Dimensions, a measured value with its unit, and revenue are each set separately after
 * construction. toJson writes only the parts that were set, plus the time the event was made.
 */
package io.belriza

import io.belriza.events.Money
import io.belriza.events.Unit as EventUnit
import org.json.JSONObject

/** Something the app reports: a name, string dimensions, an optional value with its unit, and revenue. */
open class AppEvent(val name: String) {
    /**
     * Keeps insertion order, so dimensions serialize in the order they were first added; adding a
     * key again replaces its value but keeps its position.
     */
    private val dimensions = LinkedHashMap<String, String>()
    private var amount: Double? = null
    private var unit: EventUnit? = null
    private var revenue: Money? = null
    /**
     * Milliseconds since the epoch, fixed when the event is made rather than when it is sent.
     */
    val timestamp: Long = System.currentTimeMillis()

    /** A null value leaves the dimension out. */
    fun addDimension(key: String, value: String?) {
        if (value != null) dimensions[key] = value
    }

    fun setValue(value: Double, unit: EventUnit) {
        amount = value
        this.unit = unit
    }

    /**
     * Sets only revenue and leaves the numeric value and unit as they were, so one event can carry
     * both.
     */
    fun setValue(money: Money) {
        revenue = money
    }

    fun setSeconds(value: Double) = setValue(value, EventUnit.SECONDS)

    fun setMilliseconds(value: Double) = setValue(value, EventUnit.MILLISECONDS)

    fun setCount(value: Double) = setValue(value, EventUnit.COUNT)

    fun toJson(): JSONObject {
        val json = JSONObject().put("name", name).put("dimensions", JSONObject(dimensions as Map<*, *>))
        // The unit is written only alongside a value, so an event with only revenue has neither
        // key.
        amount?.let { json.put("value", it).put("unit", unit.toString()) }
        revenue?.let { json.put("revenue", JSONObject().put("amount", it.amount).put("currency", it.currency)) }
        return json.put("timestamp", timestamp)
    }
}
