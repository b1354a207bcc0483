/*
 * Helpers for reading an HttpURLConnection response: picking the charset out of Content-Type and
 * unwrapping gzip-encoded bodies.
 */
package io.privonor.johttp

import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.nio.charset.Charset
import java.util.Locale
import java.util.zip.GZIPInputStream

internal fun HttpURLConnection.parseCharset(): Charset? {
    // If the Content-Type header has no charset parameter or names an invalid
    // encoding, this returns null.
    val contentType = getHeaderField("Content-Type") ?: return null
    // Drops the media type, keeping only the parameters that follow it.
    val parameters = contentType.split(*";".toCharArray()).drop(1)

    val charset = parameters.asSequence()
        .map(KeyValueSplitter)
        .firstOrNull {
            it.size == 2 && it[0].equals("charset", ignoreCase = true)
        }
        ?.get(1)
        ?.trim()
        ?.trim(*" \"".toCharArray())

    // Charset.forName throws on an unknown or malformed name, and runCatching turns that into
    // null.
    return charset?.let { runCatching { Charset.forName(it) }.getOrElse { null } }
}

@Throws(IOException::class)
internal fun wrapIfGzip(stream: InputStream?, contentEncoding: String?): InputStream? {
    if (stream == null) return null

    // Lowercasing with Locale.US lets "GZIP" match too, whatever the device locale.
    return if (contentEncoding?.lowercase(Locale.US) == "gzip") {
        GZIPInputStream(stream)
    } else {
        stream
    }
}
