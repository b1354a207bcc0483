/*
 * Discards the HTTP response and just runs the success thunk.
 */
package io.privonor.foundation

import io.privonor.johttp.Response
import unnamed.Thunk

internal class ResponseIgnoringHandler(private val onSuccess: Thunk) : (Response) -> Unit {
    override fun invoke(response: Response) {
        onSuccess()
    }
}
