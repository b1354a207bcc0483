/*
 * Logs a newly created passkey with its UUID, then saves it to storage under the rcp key and makes
 * it the store's in-memory passkey.
 */
package io.privonor.core.net

import io.privonor.passkey.PasskeyData

class PasskeyCreatedHandler(
    private val component: PasskeyAccountManager
) : (PasskeyData) -> Unit {

    override fun invoke(passkeyData: PasskeyData) {
        SdkLogger.lazyLogger.value.trace("A new passkey was successfully created.")
            .withTag(LogTags.TAG_ACCOUNTS)
            .withData("RewardsConnectUUID" to passkeyData.uuid)
            .log()

        // Persist the new passkey and keep it cached in memory.
        val store = component.passkeyStore
        store.storage.trySetObject("rcp", passkeyData, PasskeyData::class.java, false)
        // LoginFallbackHandler later reads this cached value's uuid when it registers.
        store.passkeyData = passkeyData
    }
}
