/*
 * Passes an HttpError to the optional callback, then clears the call even when no callback is set.
 */
package io.privonor.johttp

import unnamed.Thunk

internal class ErrorDelivery(
    private val callback: ((HttpError) -> Unit)?,
    private val error: HttpError,
    private val call: Call
) : Thunk {

    override fun invoke() {
        callback?.invoke(error)

        call.clear()
    }
}
