/*
 * Configures a POST for login finish: it sets the JSON body from the request, then applies the
 * owner configurer, which changes nothing.
 */
package io.privonor.foundation

import io.privonor.johttp.Request
import io.privonor.passkey.api.LoginFinishRequest

internal class LoginFinishPostConfigurer(private val owner: EmptyPostBuilderConfigurer, private val request: LoginFinishRequest) : (Request.PostBuilder) -> Unit {
    override fun invoke(builder: Request.PostBuilder) {
        builder.body(LoginFinishBodyConfigurer(request))
        owner(builder)
    }
}
