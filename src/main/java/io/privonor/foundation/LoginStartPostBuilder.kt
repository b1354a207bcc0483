package io.privonor.foundation

import io.privonor.johttp.Request
import io.privonor.passkey.api.LoginStartRequest

/**
 * PostBuilder implementation that configures an HTTP POST request for login start.
 *
 * This class sets the JSON request body from the provided LoginStartRequest.
 *
 * @property owner The LoginStartClient that builds the request
 * @property request The login start request sent as the JSON body
 */
internal class LoginStartPostBuilder(
    private val owner: EmptyPostBuilderConfigurer,
    private val request: LoginStartRequest,
) : (Request.PostBuilder) -> Unit {

    override fun invoke(builder: Request.PostBuilder) {
        // The explicit LoginStartRequest class sets the type used to serialize the JSON body.
        builder.body {
            json(request, LoginStartRequest::class.java)
        }
    }
}
