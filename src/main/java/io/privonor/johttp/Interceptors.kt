/*
 * Declares the four interceptor shapes. Synchronous ones map a Request or RawResponse to a new
 * one, and asynchronous ones report through an onSuccess or onFailure callback. The step classes
 * wrap each shape with its kind, and async steps also carry the Time that
 * RequestInterceptorTimeout names when it gives up waiting.
 */
package io.privonor.johttp

import io.privonor.utils.Time

typealias RequestInterceptor = (Request) -> Request

typealias ResponseInterceptor = (RawResponse) -> RawResponse

typealias AsyncRequestInterceptor =
    (request: Request, onSuccess: (Request) -> Unit, onFailure: (Exception) -> Unit) -> Unit

typealias AsyncResponseInterceptor =
    (response: RawResponse, onSuccess: (RawResponse) -> Unit, onFailure: (Exception) -> Unit) -> Unit

internal sealed interface RequestStep

internal sealed interface ResponseStep

internal class RequestInterceptorStep(val interceptor: RequestInterceptor) : RequestStep

internal class ResponseInterceptorStep(val interceptor: ResponseInterceptor) : ResponseStep

internal class AsyncRequestInterceptorStep(val timeout: Time, val interceptor: AsyncRequestInterceptor) : RequestStep

internal class AsyncResponseInterceptorStep(val timeout: Time, val interceptor: AsyncResponseInterceptor) : ResponseStep
