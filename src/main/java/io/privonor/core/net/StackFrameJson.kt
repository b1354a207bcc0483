/*
 * Captures one stack trace element as a JSON frame with the method, class, file name and line
 * number, and whether the class is outside the framework.
 */
package io.privonor.core.net

import org.json.JSONObject

class StackFrameJson(stackTraceElement: StackTraceElement) : JsonSerializable {
    private val function = stackTraceElement.methodName
    private val module = stackTraceElement.className
    private val filename = stackTraceElement.fileName
    private val absPath = stackTraceElement.fileName
    private val lineNumber = stackTraceElement.lineNumber
    /**
     * in_app is true when ReportUtils does not classify the declaring class as a framework class.
     */
    private val inApp = !ReportUtils.isFrameworkClass(module)

    override fun toJson(): JSONObject = JSONObject()
        .put("function", function)
        .put("module", module)
        .put("filename", filename)
        .put("abs_path", absPath)
        .put("lineno", lineNumber)
        .put("in_app", inApp)
}
