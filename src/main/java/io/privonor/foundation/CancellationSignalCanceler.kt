/*
 * When invoked, cancels the wrapped CancellationSignal first, and only then hands the callback a
 * PasskeyException reporting that the user canceled.
 */
package io.privonor.foundation

import android.os.CancellationSignal
import io.privonor.passkey.PasskeyException
import unnamed.Thunk

internal class CancellationSignalCanceler(
    private val signal: CancellationSignal,
    private val callback: (PasskeyException) -> Unit,
) : Thunk {
    override fun invoke() {
        signal.cancel()
        callback(PasskeyException("User canceled."))
    }
}
