/*
 * Fills a request body by serializing the batch metrics request as JSON, typed as
 * BatchSDKMetricRequest.
 */
package io.privonor.foundation

import io.privonor.johttp.Request
import io.privonor.monitoring.dto.BatchSDKMetricRequest

internal class BatchMetricBodyConfigurer(private val request: BatchSDKMetricRequest) : (Request.BodyBuilder) -> Unit {
    override fun invoke(builder: Request.BodyBuilder) {
        builder.json(request, BatchSDKMetricRequest::class.java)
    }
}
