package io.privonor.foundation

import io.privonor.johttp.HttpError

internal class LoginFinishFailureHandler(private val owner: PasskeyClient, private val onFailure: (HttpError) -> Unit) : (HttpError) -> Unit {
    override fun invoke(e: HttpError) {
        // Logging is skipped when no logger is set, but the failure is still forwarded.
        owner.logger?.warn("Login finish failed")?.withTag(LogTags.CATEGORY_PASSKEY, LogTags.OPERATION_LOGIN)?.withError(e)?.log()
        onFailure(e)
    }
}
