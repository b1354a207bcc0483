package io.privonor.foundation

import io.privonor.johttp.JoHttp
import io.privonor.logger.JoeLogger

class PasskeyClient(
    val joHttp: JoHttp,
    val logger: JoeLogger?,
) {
    /**
     * Built by EnhanceMoshiAction on first access to value, then reused.
     */
    val lazyHttp: Lazy<JoHttp> = lazy { EnhanceMoshiAction(this)() }
}
