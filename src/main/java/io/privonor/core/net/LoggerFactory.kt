/*
 * Creates the SDK logger on the CPU dispatcher and attaches Logcat output under the SDK tag,
 * filtered by MinimumLogcatLevel.
 */
package io.privonor.core.net

import io.privonor.logger.JoeLogger
import io.privonor.logger.withLogCatLogging

object LoggerFactory : () -> JoeLogger {
    override fun invoke(): JoeLogger {

        val cpuDispatcher = ExecutorProvider.lazyExecutorScope.value.cpu
        return with(JoeLogger(coroutineContext = cpuDispatcher)) {
            withLogCatLogging(LogTags.TAG_SDK.label, MinimumLogcatLevel)
            // with returns the block's last value, so the configured logger itself is the result.
            this
        }
    }
}
