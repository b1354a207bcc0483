/*
 * Passes each value to the callback only while condition.isMet() returns true; otherwise the value
 * is dropped.
 */
package io.privonor.foundation

class ConditionalInvoker(
    private val condition: Condition,
    private val callback: (Any?) -> Unit,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        if (condition.isMet()) callback(value)
    }
}
