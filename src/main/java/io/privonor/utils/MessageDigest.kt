/*
 * Hashes UTF-8 strings with a named MessageDigest algorithm into lowercase hex. BigInteger drops
 * leading zero bytes, so padStart restores the full width (32 chars for MD5, 64 for SHA-256).
 * Empty input is returned unchanged, and any failure gives an empty string.
 */
package io.privonor.utils

import java.math.BigInteger
import java.security.MessageDigest

internal fun String.digest(algo: String): String =
    if (isEmpty()) {
        this
    } else {
        try {
            BigInteger(
                1,
                MessageDigest.getInstance(algo).run {
                    update(toByteArray(Charsets.UTF_8))
                    digest()
                },
            ).toString(16).padStart(MessageDigest.getInstance(algo).digestLength * 2, '0')
        } catch (e: Exception) {
            null
        } ?: ""
    }

internal fun String.toMd5(): String = digest("MD5")

internal fun String.toSha1(): String = digest("SHA-1")

internal fun String.toSha256(): String = digest("SHA-256")
