package io.privonor.foundation

import io.privonor.logger.LogTag

/** Tags of the passkey flow's log lines. */
internal object LogTags {
    val CATEGORY_PASSKEY = LogTag("passkey")
    val OPERATION_LOGIN = LogTag("login", CATEGORY_PASSKEY)
    val REGISTRATION = LogTag("registration", CATEGORY_PASSKEY)
}
