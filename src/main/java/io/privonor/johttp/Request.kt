/*
 * Models outgoing HTTP requests as immutable values and builds them with one builder per method.
 * Each companion function creates a builder for the URL, applies the caller's lambda to it, then
 * calls build, which copies the header map into the request. POST and PUT get their Body from a
 * shared BodyBuilder that keeps only the last body set, while GET and DELETE carry none. String
 * URLs pass through stringToUrl first and then take the same path as Url arguments.
 */
package io.privonor.johttp

import io.privonor.utils.Time
import java.nio.charset.Charset

/**
 * Being sealed, a `when` over Get, Post, Put, Delete and WithBody needs no else branch.
 */
sealed class Request {
    abstract val url: Url
    abstract val method: Method
    abstract val headers: Map<String, String>
    abstract val charset: Charset
    /**
     * Every builder leaves both timeouts null unless the caller assigns them inside its block.
     */
    abstract val connectTimeout: Time?
    abstract val readTimeout: Time?

    data class Get(
        override val url: Url,
        override val headers: Map<String, String>,
        override val connectTimeout: Time?,
        override val readTimeout: Time?,
        override val charset: Charset,
    ) : Request() {
        // Set in the class body rather than the constructor, so method takes no part in the data
        // class's equals, hashCode, toString or copy.
        override val method: Method = Method.GET
    }

    data class Post(
        override val url: Url,
        override val headers: Map<String, String>,
        override val connectTimeout: Time?,
        override val readTimeout: Time?,
        override val charset: Charset,
        override val body: Body,
    ) : WithBody() {
        override val method: Method = Method.POST
    }

    data class Put(
        override val url: Url,
        override val headers: Map<String, String>,
        override val connectTimeout: Time?,
        override val readTimeout: Time?,
        override val charset: Charset,
        override val body: Body,
    ) : WithBody() {
        override val method: Method = Method.PUT
    }

    data class Delete(
        override val url: Url,
        override val headers: Map<String, String>,
        override val connectTimeout: Time?,
        override val readTimeout: Time?,
        override val charset: Charset,
    ) : Request() {
        override val method: Method = Method.DELETE
    }

    /**
     * Post and Put extend this instead of Request directly, so code can read the body of either
     * through one type.
     */
    sealed class WithBody() : Request() {
        abstract val body: Body
    }

    enum class Method {
        GET, POST, PUT, DELETE
    }

    sealed interface Body {
        /**
         * The Class travels with the value so a serializer still has the runtime type that generic
         * erasure would otherwise lose.
         */
        data class Json<B : Any>(val value: B, val type: Class<B>) : Body

        /**
         * Bytes is a plain class, so equality is by identity: two Posts with equal byte contents
         * in separate Bytes objects are not equal.
         */
        class Bytes(val bytes: ByteArray, val contentType: String? = null) : Body

        data object Empty : Body
    }

    class BodyBuilder() {
        /**
         * Starts as Empty, so a POST or PUT whose body block sets nothing sends Body.Empty; each
         * setter replaces the previous body, so the last call wins.
         */
        private var body: Body = Body.Empty

        fun empty(): BodyBuilder {
            this.body = Body.Empty
            return this
        }

        fun <B : Any> json(value: B, type: Class<B>): BodyBuilder {
            this.body = Body.Json(value, type)
            return this
        }

        /**
         * Fills in the Class from the type argument, e.g. json(user) with user: User passes
         * User::class.java.
         */
        inline fun <reified B : Any> json(value: B): BodyBuilder {
            return json(value, B::class.java)
        }

        fun bytes(bytes: ByteArray, contentType: String? = null): BodyBuilder {
            this.body = Body.Bytes(bytes, contentType)
            return this
        }

        /**
         * Internal, so only builders in this module read the chosen body.
         */
        internal fun build(): Body {
            return body
        }
    }

    class PostBuilder(
        private val url: Url,
    ) {
        /**
         * These public vars are meant to be assigned inside the builder lambda, e.g. readTimeout =
         * someTime.
         */
        var connectTimeout: Time? = null
        var readTimeout: Time? = null
        /**
         * A repeated name overwrites: header("A", "1") then header("A", "2") keeps "2", and
         * headers(map) overrides existing keys the same way; keys are case-sensitive, so "Accept"
         * and "accept" stay separate.
         */
        private val headers: MutableMap<String, String> = mutableMapOf()
        private val bodyBuilder = BodyBuilder()
        var charset: Charset = Charsets.UTF_8

        fun header(name: String, value: String): PostBuilder {
            headers[name] = value
            return this
        }

        fun headers(map: Map<String, String>): PostBuilder {
            headers.putAll(map)
            return this
        }

        /**
         * The block runs on the same BodyBuilder every time, so calling body twice keeps whatever
         * was set last.
         */
        fun body(block: BodyBuilder.() -> Unit): PostBuilder {
            this.bodyBuilder.apply(block)
            return this
        }

        /**
         * headers.toMap() takes a copy, so changing the builder after build does not alter the
         * returned Post.
         */
        fun build(): Post {
            return Post(
                url = url,
                headers = headers.toMap(),
                connectTimeout = connectTimeout,
                readTimeout = readTimeout,
                charset = charset,
                body = bodyBuilder.build()
            )
        }
    }

    class GetBuilder(
        private val url: Url,
    ) {
        var connectTimeout: Time? = null
        var readTimeout: Time? = null
        private val headers: MutableMap<String, String> = mutableMapOf()
        /**
         * Every builder defaults to UTF-8 when no charset is assigned.
         */
        var charset: Charset = Charsets.UTF_8

        fun header(name: String, value: String): GetBuilder {
            headers[name] = value
            return this
        }

        fun headers(map: Map<String, String>): GetBuilder {
            headers.putAll(map)
            return this
        }

        fun build(): Get {
            return Get(url, headers.toMap(), connectTimeout, readTimeout, charset = charset)
        }
    }

    class PutBuilder(
        private val url: Url,
    ) {
        var connectTimeout: Time? = null
        var readTimeout: Time? = null
        private val headers: MutableMap<String, String> = mutableMapOf()
        private val bodyBuilder = BodyBuilder()
        var charset: Charset = Charsets.UTF_8

        fun header(name: String, value: String): PutBuilder {
            headers[name] = value
            return this
        }

        fun headers(map: Map<String, String>): PutBuilder {
            headers.putAll(map)
            return this
        }

        fun body(block: BodyBuilder.() -> Unit): PutBuilder {
            this.bodyBuilder.apply(block)
            return this
        }

        fun build(): Put {
            return Put(
                url = url,
                headers = headers.toMap(),
                connectTimeout = connectTimeout,
                readTimeout = readTimeout,
                charset = charset,
                body = bodyBuilder.build(),
            )
        }
    }

    class DeleteBuilder(
        private val url: Url,
    ) {
        var connectTimeout: Time? = null
        var readTimeout: Time? = null
        private val headers: MutableMap<String, String> = mutableMapOf()
        var charset: Charset = Charsets.UTF_8

        fun header(name: String, value: String): DeleteBuilder {
            headers[name] = value
            return this
        }

        fun headers(map: Map<String, String>): DeleteBuilder {
            headers.putAll(map)
            return this
        }

        fun build(): Delete {
            return Delete(url, headers.toMap(), connectTimeout, readTimeout, charset)
        }
    }

    companion object {
        /**
         * With the default empty block the result has no headers, null timeouts, UTF-8 and
         * Body.Empty.
         */
        fun post(url: Url, block: PostBuilder.() -> Unit = {}): Post {
            return PostBuilder(url)
                .apply(block)
                .build()
        }

        fun get(url: Url, block: GetBuilder.() -> Unit = {}): Get {
            return GetBuilder(url)
                .apply(block)
                .build()
        }

        fun put(url: Url, block: PutBuilder.() -> Unit = {}): Put {
            return PutBuilder(url)
                .apply(block)
                .build()
        }

        /**
         * DeleteBuilder offers no body method, so a DELETE built here never carries a body.
         */
        fun delete(url: Url, block: DeleteBuilder.() -> Unit = {}): Delete {
            return DeleteBuilder(url)
                .apply(block)
                .build()
        }

        // Absolute http(s) addresses become the base; anything else is taken as a path.
        fun stringToUrl(s: String): Url {
            return if (s.startsWith("http://") || s.startsWith("https://")) {
                Url.builder().withBase(s).build()
            } else {
                Url.builder().withPath(s).build()
            }
        }

        fun post(url: String, block: PostBuilder.() -> Unit = {}): Post {
            return post(stringToUrl(url), block)
        }

        fun get(url: String, block: GetBuilder.() -> Unit = {}): Get {
            return get(stringToUrl(url), block)
        }

        fun put(url: String, block: PutBuilder.() -> Unit = {}): Put {
            return put(stringToUrl(url), block)
        }

        fun delete(url: String, block: DeleteBuilder.() -> Unit = {}): Delete {
            return delete(stringToUrl(url), block)
        }

        inline fun <reified B : Any> postJson(
            url: String,
            body: B,
            crossinline block: PostBuilder.() -> Unit = {}
        ): Post {
            // crossinline because block is invoked inside the lambda passed to post, not directly
            // in this function.
            return postJson(stringToUrl(url), body, block)
        }
        inline fun <reified B : Any> postJson(
            url: Url,
            body: B,
            crossinline block: PostBuilder.() -> Unit = {}
        ): Post {
            // The JSON body is set before the caller's block runs, so a body set inside block
            // replaces it.
            return post(url) {
                body { json(body) }
                block()
            }
        }

        inline fun <reified B : Any> putJson(
            url: String,
            body: B,
            crossinline block: PutBuilder.() -> Unit = {}
        ): Put {
            return putJson(stringToUrl(url), body, block)
        }
        inline fun <reified B : Any> putJson(
            url: Url,
            body: B,
            crossinline block: PutBuilder.() -> Unit = {}
        ): Put {
            // Same order as postJson: the caller's block runs after the JSON body is set and can
            // override it.
            return put(url) {
                body { json(body) }
                block()
            }
        }
    }
}
