package io.privonor.johttp

import io.privonor.executor.JoExecutorScope
import com.squareup.moshi.Moshi
import io.privonor.utils.Time
import io.privonor.utils.debug
import io.privonor.utils.seconds

/**
 * Main entry point for executing HTTP requests with pipeline support.
 * Use [JoHttp.Builder] to configure timeouts, interceptors and other settings.
 */
class JoHttp private constructor(
    internal val executor: JoExecutorScope,
    internal val moshi: Moshi,
    internal val requestSteps: List<RequestStep>,
    internal val responseSteps: List<ResponseStep>,
    internal val asyncInterceptorDefaultTimeout: Time,
    internal val defaultTimeout: Time,
    internal val curlLoggingEnabled: Boolean,
    val baseUrl: BaseUrl?,
) {

    private fun copy(
        executor: JoExecutorScope = this.executor,
        moshi: Moshi = this.moshi,
        requestSteps: List<RequestStep> = this.requestSteps,
        responseSteps: List<ResponseStep> = this.responseSteps,
        defaultTimeout: Time = this.defaultTimeout,
        asyncInterceptorDefaultTimeout: Time = this.asyncInterceptorDefaultTimeout,
        curlLoggingEnabled: Boolean = this.curlLoggingEnabled,
        baseUrl: BaseUrl? = this.baseUrl,
    ): JoHttp = JoHttp(
        executor = executor,
        moshi = moshi,
        requestSteps = requestSteps,
        responseSteps = responseSteps,
        defaultTimeout = defaultTimeout,
        asyncInterceptorDefaultTimeout = asyncInterceptorDefaultTimeout,
        curlLoggingEnabled = curlLoggingEnabled,
        baseUrl = baseUrl,
    )

    /**
     * Creates a new JoHttp with additional configuration applied to the underlying [Moshi] instance.
     */
    fun enhanceMoshi(configure: (Moshi.Builder) -> Unit): JoHttp {
        val builder = moshi.newBuilder()
        configure(builder)
        return copy(moshi = builder.build())
    }

    /**
     * Creates a [Call] for the given request, typed by [T].
     *
     * @return a [Call] for [request]
     */
    inline fun <reified T> request(request: Request): Call = Call(
        http = this,
        request = request,
        type = T::class.java,
    )

    /**
     * Adds an async request interceptor that runs before the request is sent.
     */
    fun withAsyncRequestInterceptor(
        timeout: Time = asyncInterceptorDefaultTimeout,
        interceptor: AsyncRequestInterceptor,
    ): JoHttp = copy(
        requestSteps = requestSteps + AsyncRequestInterceptorStep(timeout, interceptor),
    )

    /**
     * Adds an async response interceptor that runs after the response is received.
     */
    fun withAsyncResponseInterceptor(
        timeout: Time = asyncInterceptorDefaultTimeout,
        interceptor: AsyncResponseInterceptor,
    ): JoHttp = copy(
        responseSteps = responseSteps + AsyncResponseInterceptorStep(timeout, interceptor),
    )

    /**
     * Adds a sync request interceptor that runs before the request is sent.
     */
    fun withRequestInterceptor(interceptor: RequestInterceptor): JoHttp =
        copy(requestSteps = requestSteps + RequestInterceptorStep(interceptor))

    /**
     * Adds a sync response interceptor that runs after the response is received.
     */
    fun withResponseInterceptor(interceptor: ResponseInterceptor): JoHttp =
        copy(responseSteps = responseSteps + ResponseInterceptorStep(interceptor))

    /**
     * Builder for configuring [JoHttp] instances.
     */
    class Builder(
        private val executor: JoExecutorScope,
        private val moshi: Moshi,
    ) {
        private var baseUrl: BaseUrl? = null
        private val requestSteps = mutableListOf<RequestStep>()
        private val responseSteps = mutableListOf<ResponseStep>()
        private var asyncInterceptorsDefaultTimeout: Time = seconds(5L)
        private var defaultTimeout: Time = seconds(30L)
        private var curlLoggingEnabled: Boolean = debug

        /**
         * Adds an async request interceptor that runs before the request is sent.
         */
        fun addAsyncRequestInterceptor(
            timeout: Time = asyncInterceptorsDefaultTimeout,
            interceptor: AsyncRequestInterceptor,
        ): Builder {
            this.requestSteps += AsyncRequestInterceptorStep(timeout, interceptor)
            return this
        }

        /**
         * Adds an async response interceptor that runs after the response is received.
         */
        fun addAsyncResponseInterceptor(
            timeout: Time = asyncInterceptorsDefaultTimeout,
            interceptor: AsyncResponseInterceptor,
        ): Builder {
            this.responseSteps += AsyncResponseInterceptorStep(timeout, interceptor)
            return this
        }

        /**
         * Adds a sync request interceptor that runs before the request is sent.
         */
        fun addRequestInterceptor(interceptor: RequestInterceptor): Builder {
            this.requestSteps += RequestInterceptorStep(interceptor)
            return this
        }

        /**
         * Adds a sync response interceptor that runs after the response is received.
         */
        fun addResponseInterceptor(interceptor: ResponseInterceptor): Builder {
            this.responseSteps += ResponseInterceptorStep(interceptor)
            return this
        }

        /**
         * Sets the default timeout for async interceptors.
         */
        fun asyncInterceptorDefaultTimeout(time: Time): Builder {
            this.asyncInterceptorsDefaultTimeout = time
            return this
        }

        /**
         * Sets the base URL for the JoHttp.
         */
        fun baseUrl(url: String): Builder {
            this.baseUrl = BaseUrl(url)
            return this
        }

        /**
         * Sets the base URL for the JoHttp.
         */
        fun baseUrl(base: BaseUrl): Builder {
            this.baseUrl = base
            return this
        }

        /**
         * Builds the [JoHttp].
         */
        fun build(): JoHttp = JoHttp(
            executor = executor,
            moshi = moshi,
            requestSteps = requestSteps.toList(),
            responseSteps = responseSteps.toList(),
            defaultTimeout = defaultTimeout,
            asyncInterceptorDefaultTimeout = asyncInterceptorsDefaultTimeout,
            curlLoggingEnabled = curlLoggingEnabled,
            baseUrl = baseUrl,
        )

        /**
         * Enables or disables cURL logging.
         */
        fun curlLoggingEnabled(curlLoggingEnabled: Boolean): Builder =
            apply { this.curlLoggingEnabled = curlLoggingEnabled }

        /**
         * Sets the default timeout for all requests.
         */
        fun defaultTimeout(time: Time): Builder =
            this.apply { this.defaultTimeout = time }
    }
}
