/*
 * Lets ReportUtils turn report parts into a JSON array.
 */
package io.privonor.core.net

import org.json.JSONObject

/** A part of a crash report that writes itself as a JSON object. */
interface JsonSerializable {
    fun toJson(): JSONObject
}
