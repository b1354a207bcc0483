/*
 * Tags form a chain, and fullLabel joins ancestor labels with dots.
 */
package io.privonor.logger

class LogTag(val label: String, val parent: LogTag? = null) {
    val fullLabel: String by lazy {
        val prefix = if (parent != null) "${parent.fullLabel}." else ""
        "$prefix$label"
    }
}
