/*
 * Reports an executor rejection to the optional callback by wrapping the exception in
 * HttpError.Unknown. The call is then cleared whether or not a callback was given.
 */
package io.privonor.johttp

import java.util.concurrent.RejectedExecutionException
import unnamed.Thunk

internal class RejectionDelivery(
    private val callback: ((HttpError) -> Unit)?,
    private val exception: RejectedExecutionException,
    private val call: Call
) : Thunk {

    override fun invoke() {
        callback?.invoke(HttpError.Unknown(exception))

        call.clear()
    }
}
