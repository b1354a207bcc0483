/*
 * Turns a throwable's stack trace into a JSON array of frames.
 */
package io.privonor.core.net

import java.util.ArrayDeque
import org.json.JSONObject

class ThrowableJson(throwable: Throwable) : JsonSerializable {
    private val frames = ArrayDeque<StackFrameJson>().also { deque ->
        for (stackTraceElement in throwable.stackTrace) {
            // push adds at the head, so reading the deque from its head gives the outermost call
            // first and the throwing frame last.
            deque.push(StackFrameJson(stackTraceElement))
        }
    }

    override fun toJson(): JSONObject = JSONObject()
        .put("frames", ReportUtils.toJsonArray(frames))
}
