/*
 * then runs its block only for true; otherwise runs its block for false or null, and null yields
 * false.
 */
package io.privonor.utils

public fun Boolean?.then(block: () -> Unit): Boolean = when (this) {
    true -> {
        block()
        true
    }
    else -> false
}

public fun Boolean?.otherwise(block: () -> Unit): Boolean = when (this) {
    true -> true
    else -> {
        block()
        this ?: false
    }
}
