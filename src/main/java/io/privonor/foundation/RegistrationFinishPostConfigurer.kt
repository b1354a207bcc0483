/*
 * Configures a POST for registration finish: it sets the JSON body from the request, then applies
 * the owner configurer, which changes nothing.
 */
package io.privonor.foundation

import io.privonor.johttp.Request
import io.privonor.passkey.api.RegistrationFinishRequest

internal class RegistrationFinishPostConfigurer(private val owner: EmptyPostBuilderConfigurer, private val request: RegistrationFinishRequest) : (Request.PostBuilder) -> Unit {
    override fun invoke(builder: Request.PostBuilder) {
        builder.body(RegistrationFinishBodyConfigurer(request))
        owner(builder)
    }
}
