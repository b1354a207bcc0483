/*
 * Builds request URLs by joining a base, with surrounding whitespace and trailing slashes removed,
 * to a path or a Url.
 */
package io.privonor.johttp

class BaseUrl(raw: String) {
    internal val baseUrl = raw.trim().trimEnd(*"/".toCharArray())

    fun resolve(url: Url): String {
        val base = url.base?.takeIf { it.startsWith("http://") || it.startsWith("https://") } ?: this.baseUrl

        return url.encodedBaseAndPath(base) + url.encodedQuery()
    }

    override fun toString(): String {
        return baseUrl
    }

    fun resolve(path: String): String {
        // Adds a slash only when one is missing, so "a" and "/a" both give base/a.
        return baseUrl + if (!path.startsWith("/")) "/$path" else path
    }
}
