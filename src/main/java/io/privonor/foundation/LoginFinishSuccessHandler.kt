package io.privonor.foundation

import io.privonor.johttp.Response
import io.privonor.passkey.LoginFinish
import io.privonor.passkey.api.LoginFinishResponse

internal class LoginFinishSuccessHandler(private val owner: PasskeyClient, private val onSuccess: (LoginFinish) -> Unit) : (Response) -> Unit {
    override fun invoke(response: Response) {
        owner.logger?.trace("Successfully called login finish")?.withTag(LogTags.CATEGORY_PASSKEY, LogTags.OPERATION_LOGIN)?.log()
        // The cast assumes the body was parsed as LoginFinishResponse. Any other type throws
        // ClassCastException here.
        val body = response.body as LoginFinishResponse
        onSuccess(LoginFinish(body.ok, body.userId))
    }
}
