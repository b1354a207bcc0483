/*
 * Reads the stored passkey once, at construction; assigning the property does not write to
 * storage.
 */
package io.privonor.core.net

import io.privonor.passkey.PasskeyData
import io.privonor.storage.Storage

/** The registered passkey, persisted under "rcp" and cached here. */
class PasskeyStore(val storage: Storage) {
    var passkeyData: PasskeyData? = storage.getObject("rcp", PasskeyData::class.java)
}
