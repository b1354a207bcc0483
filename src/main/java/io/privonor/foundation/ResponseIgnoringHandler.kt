package io.privonor.foundation

import io.privonor.johttp.Response

internal class ResponseIgnoringHandler(private val onSuccess: MetricsUploadSuccessHandler) : (Response) -> Unit {
    /**
     * The response content is discarded, and success alone signals completion.
     */
    override fun invoke(response: Response) {
        onSuccess()
    }
}
