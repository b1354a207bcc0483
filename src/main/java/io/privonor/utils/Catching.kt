/*
 * Both helpers run a block and return its value, or null when any Exception is thrown.
 */
package io.privonor.utils

fun <T> runCatching(block: () -> T): T? {
    return try {
        block()
    } catch (e: Exception) {
        null
    }
}

fun <T> getCatching(block: () -> T): T? {
    return try {
        block()
    } catch (e: Exception) {
        null
    }
}
