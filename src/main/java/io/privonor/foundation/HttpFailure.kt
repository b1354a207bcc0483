package io.privonor.foundation

import io.privonor.johttp.HttpError

/** A failed metrics upload. */
internal class HttpFailure(val error: HttpError)
