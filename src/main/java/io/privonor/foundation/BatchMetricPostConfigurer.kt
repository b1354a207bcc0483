/*
 * Configures a POST for a metrics batch: it sets the JSON body from the request, then applies the
 * owner configurer, which leaves the builder unchanged.
 */
package io.privonor.foundation

import io.privonor.johttp.Request
import io.privonor.monitoring.dto.BatchSDKMetricRequest

internal class BatchMetricPostConfigurer(private val owner: EmptyPostBuilderConfigurer, private val request: BatchSDKMetricRequest) : (Request.PostBuilder) -> Unit {
    override fun invoke(builder: Request.PostBuilder) {
        builder.body(BatchMetricBodyConfigurer(request))
        owner(builder)
    }
}
