/*
 * POST configurer that leaves the builder unchanged; the finish and batch configurers call it
 * last.
 */
package io.privonor.foundation

import io.privonor.johttp.Request

internal object EmptyPostBuilderConfigurer : (Request.PostBuilder) -> Unit {
    override fun invoke(builder: Request.PostBuilder) {
    }
}
