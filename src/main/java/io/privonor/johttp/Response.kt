package io.privonor.johttp

/** A 2xx answer with its body parsed into the call's type. */
class Response(val statusCode: Int, val headers: Map<String, List<String>>, val body: Any?)

/** A 2xx answer as text, the form response interceptors see. */
class RawResponse(val statusCode: Int, val headers: Map<String, List<String>>, val body: String)

/** The call's type when the answer's body is not read. */
object EmptyResponse
