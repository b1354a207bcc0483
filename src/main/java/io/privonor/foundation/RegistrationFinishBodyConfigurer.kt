/*
 * Fills a request body by serializing the registration finish request as JSON, typed as
 * RegistrationFinishRequest.
 */
package io.privonor.foundation

import io.privonor.johttp.Request
import io.privonor.passkey.api.RegistrationFinishRequest

internal class RegistrationFinishBodyConfigurer(private val request: RegistrationFinishRequest) : (Request.BodyBuilder) -> Unit {
    override fun invoke(builder: Request.BodyBuilder) {
        builder.json(request, RegistrationFinishRequest::class.java)
    }
}
