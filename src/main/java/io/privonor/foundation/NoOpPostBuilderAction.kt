package io.privonor.foundation

import io.privonor.johttp.Request

/**
 * No-operation PostBuilder action.
 */
internal object NoOpPostBuilderAction : (Request.PostBuilder) -> Unit {
    /**
     * Leaves the builder as given; no body or settings are added.
     */
    override fun invoke(builder: Request.PostBuilder) {
        // No-op: no custom builder configuration needed
    }
}
