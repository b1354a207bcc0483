/*
 * Wraps each HTTP error in an HttpFailure and forwards it to onError.
 */
package io.privonor.foundation

import io.privonor.johttp.HttpError

internal class HttpErrorMapper(private val onError: (HttpFailure) -> Unit) : (HttpError) -> Unit {
    override fun invoke(e: HttpError) {
        onError(HttpFailure(e))
    }
}
