/*
 * Each extension returns a modified copy of a Request and leaves the receiver unchanged. Every
 * function branches over the four subtypes Get, Post, Put and Delete and calls that subtype's own
 * copy, since each subtype declares its own copy. The when expressions have no else branch, so a
 * new Request subtype has to be added to every one of them.
 */
@file:JvmName("RequestKt")

package io.privonor.johttp

import io.privonor.utils.Time
import java.nio.charset.Charset

/**
 * Updates the charset of the request.
 */
fun Request.withCharset(charset: Charset): Request {
    return when (val r = this) {
        is Request.Get -> r.copy(charset = charset)
        is Request.Post -> r.copy(charset = charset)
        is Request.Put -> r.copy(charset = charset)
        is Request.Delete -> r.copy(charset = charset)
    }
}

/**
 * Adds a single header to the request.
 */
fun Request.withHeader(name: String, value: String): Request {
    val newHeader = name to value

    return when (val r = this) {
        is Request.Get -> r.copy(headers = r.headers + newHeader)
        is Request.Post -> r.copy(headers = r.headers + newHeader)
        is Request.Put -> r.copy(headers = r.headers + newHeader)
        is Request.Delete -> r.copy(headers = r.headers + newHeader)
    }
}

/**
 * Adds multiple headers to the request.
 */
fun Request.withHeaders(vararg headers: Pair<String, String>): Request {
    return when (val r = this) {
        is Request.Get -> r.copy(headers = r.headers + headers)
        is Request.Post -> r.copy(headers = r.headers + headers)
        is Request.Put -> r.copy(headers = r.headers + headers)
        is Request.Delete -> r.copy(headers = r.headers + headers)
    }
}

/**
 * Updates both connect and read timeouts at once.
 */
fun Request.withTimeouts(
    connect: Time? = this.connectTimeout,
    read: Time? = this.readTimeout,
): Request {
    // The defaults are the receiver's current values, so withTimeouts(connect = t) keeps the
    // existing read timeout. Passing null explicitly clears that timeout.
    return when (val r = this) {
        is Request.Get -> r.copy(connectTimeout = connect, readTimeout = read)
        is Request.Post -> r.copy(connectTimeout = connect, readTimeout = read)
        is Request.Put -> r.copy(connectTimeout = connect, readTimeout = read)
        is Request.Delete -> r.copy(connectTimeout = connect, readTimeout = read)
    }
}
