/*
 * Collects fields in insertion order and returns the live map, not a copy.
 */
package io.belriza.log

/** Fields built up one pair at a time; values are kept as their toString(). */
class LoggerFieldsBuilder : LoggerFields {
    private val fields = LinkedHashMap<String, String>()

    fun with(key: String, value: Any?): LoggerFieldsBuilder {
        // A null value is stored as the text "null", and a repeated key keeps its position but
        // takes the new value.
        fields[key] = value.toString()
        return this
    }

    override fun getFields(): Map<String, String> = fields
}
