/*
 * Sets the POST body to the stored registration start request, serialized as JSON using
 * RegistrationStartRequest's class as the type.
 */
package io.privonor.foundation

import io.privonor.johttp.Request
import io.privonor.passkey.api.RegistrationStartRequest

internal class RegistrationStartPostAction(
    private val owner: NoOpPostBuilderAction,
    private val request: RegistrationStartRequest,
) : (Request.PostBuilder) -> Unit {
    override fun invoke(builder: Request.PostBuilder) {
        builder.body { json(request, RegistrationStartRequest::class.java) }
    }
}
