/*
 * Passes a finished Response to the optional success callback, then clears the call even without
 * one.
 */
package io.privonor.johttp

import unnamed.Thunk

internal class ResponseDelivery(
    private val callback: ((Response) -> Unit)?,
    private val response: Response,
    private val call: Call
) : Thunk {

    override fun invoke() {
        callback?.invoke(response)

        call.clear()
    }
}
