/*
 * Lists measurement units whose toString gives a lowercase label, which fromString maps back to an
 * entry.
 */
package io.belriza.events

public enum class Unit private constructor(private val label: String) {
    COUNT("count"),
    MILLISECONDS("milliseconds"),
    SECONDS("seconds");

    override fun toString(): String {
        return label
    }

    public companion object {
        /**
         * The match is exact and case-sensitive, so "Seconds" returns null.
         */
        internal fun fromString(label: String): Unit? {
            return entries.firstOrNull { it.toString() == label }
        }
    }
}
