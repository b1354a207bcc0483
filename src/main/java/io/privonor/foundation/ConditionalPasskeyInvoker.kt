/*
 * Gates PasskeyException delivery: the exception reaches the callback only if condition.isMet() is
 * true at call time, and is otherwise silently dropped.
 */
package io.privonor.foundation

import io.privonor.passkey.PasskeyException

class ConditionalPasskeyInvoker(
    private val condition: Condition,
    private val callback: (PasskeyException) -> Unit,
) : (PasskeyException) -> Unit {
    override fun invoke(exception: PasskeyException) {
        if (condition.isMet()) callback(exception)
    }
}
