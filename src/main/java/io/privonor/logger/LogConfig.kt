/*
 * Pairs an optional JoeLogger with a LogTag, and holds a shared "unknown" tag.
 */
package io.privonor.logger

class LogConfig(val logger: JoeLogger?, val logTag: LogTag)

object CommonTags {
    val unknown = LogTag("unknown")
}
