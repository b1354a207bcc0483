/*
 * Fills a request body by serializing the login finish request as JSON, typed as
 * LoginFinishRequest.
 */
package io.privonor.foundation

import io.privonor.johttp.Request
import io.privonor.passkey.api.LoginFinishRequest

internal class LoginFinishBodyConfigurer(private val request: LoginFinishRequest) : (Request.BodyBuilder) -> Unit {
    override fun invoke(builder: Request.BodyBuilder) {
        builder.json(request, LoginFinishRequest::class.java)
    }
}
