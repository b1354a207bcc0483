/*
 * Helpers for crash reports: a prefix test for platform and library class names, and a builder of
 * JSON arrays.
 */
package io.privonor.core.net

import org.json.JSONArray

object ReportUtils {
    /**
     * These are plain prefix matches, so "com.google.android.gms.X" counts as framework but
     * "com.google.firebase.X" does not.
     */
    private val frameworkPrefixes = listOf(
        "java.", "javax.", "sun.", "jdk.", "kotlin.", "kotlinx.", "android.", "androidx.",
        "com.android.", "dalvik.", "libcore.", "com.google.android.",
    )

    /** True for classes of the platform, the language runtime and the Android libraries. */
    fun isFrameworkClass(className: String): Boolean = frameworkPrefixes.any { className.startsWith(it) }

    /** Each item's JSON, in iteration order. */
    fun toJsonArray(items: Iterable<JsonSerializable>): JSONArray =
        JSONArray().also { array -> items.forEach { array.put(it.toJson()) } }
}
