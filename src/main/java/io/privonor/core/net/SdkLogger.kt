package io.privonor.core.net

import io.privonor.logger.JoeLogger
import io.privonor.logger.LogLevel
import io.privonor.logger.LogTag

/** The SDK's structured logger, mirrored to Logcat. */
object SdkLogger {
    val lazyLogger: Lazy<JoeLogger> = lazy(LoggerFactory)
}

object LogTags {
    val TAG_SDK = LogTag("Playtime")
    val TAG_ACCOUNTS = LogTag("accounts", TAG_SDK)
}

/** Which log items reach Logcat: warnings and above. */
object MinimumLogcatLevel : (JoeLogger.LogItem) -> Boolean {
    override fun invoke(item: JoeLogger.LogItem): Boolean = item.level >= LogLevel.WARN
}
