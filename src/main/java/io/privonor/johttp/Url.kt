/*
 * Url stores a base, a path, query parameters and a charset, and its Builder collects these
 * values. toString joins the base and path with a single slash and then appends the URL-encoded
 * query. build copies the query map, so later builder calls do not change a Url that was already
 * built.
 */
package io.privonor.johttp

import java.net.URLEncoder
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

class Url private constructor(
    val base: String?,
    val path: String,
    val queryParams: Map<String, String?>,
    val charset: Charset,
) {
    companion object {
        fun builder(): Builder = Builder()
    }

    /**
     * Builds the final encoded URL (base + path) without the query part.
     */
    internal fun encodedBaseAndPath(effectiveBase: String): String {
        val b = effectiveBase.trimEnd('/')
        val p = when {
            path.isBlank() -> ""
            path.startsWith("/") -> path
            else -> "/$path"
        }
        return b + p
    }

    /**
     * Builds the encoded query part.
     */
    internal fun encodedQuery(): String {
        if (queryParams.isEmpty()) return ""
        // URLEncoder uses form encoding, so a space becomes "+".
        fun enc(s: String) = URLEncoder.encode(s, charset)
        // A null value encodes as an empty string: {a="x y", b=null} gives "?a=x+y&b=".
        val q = queryParams.entries.joinToString("&") { (k, v) ->
            "${enc(k)}=${enc(v.orEmpty())}"
        }
        return "?$q"
    }

    /**
     * Full URL string (base, path and query); empty when base and path are both blank.
     */
    override fun toString(): String {
        val rawBase = base ?: ""
        val effective = if (rawBase.isBlank()) "" else rawBase
        val baseAndPath = encodedBaseAndPath(effective)
        // The query is dropped whenever both base and path are blank.
        if (baseAndPath.isBlank()) return ""
        return baseAndPath + encodedQuery()
    }

    class Builder {
        private var base: String? = null
        private var path: String = ""
        private val queries = mutableMapOf<String, String?>()
        private var charset: Charset = StandardCharsets.UTF_8

        fun withBase(value: String?) = apply { this.base = value?.trimEnd('/') }
        fun withPath(path: String) = apply {
            this.path = if (!path.startsWith("/")) "/$path" else path
        }
        fun appendPath(extra: String) = apply {
            val cleanExtra = extra.removePrefix("/")
            // For example, "/v1/" plus "/users" gives "/v1/users", and an empty path plus "x"
            // gives "/x".
            val current = if (path.isBlank()) "/" else path
            val trimmed = current.trimEnd('/')
            path = "$trimmed/$cleanExtra"
        }
        fun withQuery(name: String, value: String?) = apply {
            // Setting the same name again replaces the earlier value. mutableMapOf keeps insertion
            // order, so parameters are emitted in the order they were first added.
            queries[name] = value
        }
        fun withQueries(params: Map<String, String>) = apply {
            queries.putAll(params)
        }

        fun withCharset(value: Charset) = apply { this.charset = value }
        fun build(): Url = Url(base, path, queries.toMap(), charset)
    }
}
