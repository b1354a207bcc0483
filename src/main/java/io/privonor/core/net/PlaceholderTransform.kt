/*
 * Ignores the value, so three values give three "?" placeholders.
 */
package io.privonor.core.net

/** Maps each value of an IN list to a bound-argument placeholder. */
object PlaceholderTransform : (String) -> CharSequence {
    override fun invoke(value: String): CharSequence = "?"
}
